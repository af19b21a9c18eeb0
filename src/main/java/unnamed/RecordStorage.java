/*
 * Persists two values in RMS, each in its own record store holding a single record: a friend text
 * and an account date. Saving deletes the store and recreates it, so the new record is the first
 * in a fresh store, and loading reads record 1. Loads return null when the store is missing or
 * reading fails.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {

   public static String loadFriend() {
      try {
         RecordStore rs;
         // Opens without creating, so a missing store ends in the not-found branch and returns
         // null.
         byte[] record = (rs = RecordStore.openRecordStore("FRIEND_STORE", false)).getRecord(1);
         rs.closeRecordStore();
         return new String(record);
      } catch (RecordStoreNotFoundException e) {
         ;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   public static void saveFriend(String data) throws Exception {
      try {
         // Deleting first makes the record added below record 1, which is the record loadFriend
         // reads.
         RecordStore.deleteRecordStore("FRIEND_STORE");
      } catch (RecordStoreNotFoundException e) {
         ;
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         RecordStore rs = RecordStore.openRecordStore("FRIEND_STORE", true);
         // Uses the platform default encoding, as loadFriend does when decoding.
         byte[] bytes = data.getBytes();
         rs.addRecord(bytes, 0, bytes.length);
         rs.closeRecordStore();
      } catch (Exception e) {
         throw e;
      }
   }

   public static SimpleDate loadAccount() {
      try {
         RecordStore rs;
         byte[] body = (rs = RecordStore.openRecordStore("ACC_STORE", false)).getRecord(1);
         rs.closeRecordStore();
         // A malformed stored date makes SimpleDate throw; the general catch prints it and null is
         // returned.
         return new SimpleDate(new String(body));
      } catch (RecordStoreNotFoundException e) {
         ;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return null;
   }

   public static void saveAccount(SimpleDate date) throws Exception {
      try {
         RecordStore.deleteRecordStore("ACC_STORE");
      } catch (RecordStoreNotFoundException e) {
         ;
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         RecordStore rs;
         byte[] bytes;
         (rs = RecordStore.openRecordStore("ACC_STORE", true)).addRecord(
            (bytes = date.toString().getBytes()), 0, bytes.length);
         rs.closeRecordStore();
      } catch (Exception e) {
         throw e;
      }
   }
}
