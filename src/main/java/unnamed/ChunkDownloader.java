/*
 * Sends one request over a raw socket and streams the reply to a Screen as events. post() connects
 * lazily, writes the encoded request (reconnecting once if the write fails), reads a 6-byte header
 * giving the payload size, then reads the body in small buffer-sized reads. Every 75800 bytes it
 * hands the chunk so far to the listener and blocks until resume(), requestStop() or disconnect()
 * is called, so those must come from another thread. The rest goes out as a final chunk, followed
 * by 100 percent and finish events.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ChunkDownloader {
   private SocketConnection socket;
   private DataOutputStream output;
   private DataInputStream input;
   public static String loadedEvent = "chunk_loaded";
   public static String finishEvent = "chunk_finish";
   public static String percentEvent = "chunk_percent";
   public static String haltDoneEvent = "chunk_halt_done";
   public static String fileSizeEvent = "chunk_file_size";
   private Screen listener;
   /**
    * True from the moment a request is written until post() completes; resume() has no effect
    * while it is false.
    */
   private boolean busy;
   /**
    * Read buffer; each read asks for at most 102 bytes, and fewer for the last bytes of the
    * payload.
    */
   private byte[] buffer;
   /**
    * Both flags are polled by the wait loop in post(); resumeRequested is cleared before each
    * chunk is handed out, so an earlier resume() cannot skip the wait.
    */
   private boolean resumeRequested;
   private boolean stopRequested;
   /**
    * Set by connect() and cleared by disconnect(); post() reconnects when it is false, and the
    * wait loop exits when it turns false.
    */
   private boolean connected;
   private long lastWait;

   public ChunkDownloader(Screen listener) {
      this.busy = false;
      this.buffer = new byte[102];
      this.resumeRequested = false;
      this.stopRequested = false;
      this.connected = false;
      this.lastWait = 0L;
      this.listener = listener;
   }

   /**
    * Only records the request while a download is active, so a resume() sent between requests is
    * dropped.
    */
   public final void resume() {
      if(this.busy) {
         this.resumeRequested = true;
      }

   }

   public final void requestStop() {
      this.stopRequested = true;
   }

   /**
    * Opens the socket and both data streams and marks the downloader connected and idle; failures
    * are printed and rethrown to post().
    */
   private void connect() throws IOException {
      try {
         this.socket = (SocketConnection)Connector.open("socket://chunks.example:5555");
         this.output = this.socket.openDataOutputStream();
         this.input = this.socket.openDataInputStream();
         this.busy = false;
         this.connected = true;
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
   }

   /**
    * Closes the socket and streams, ignoring close errors, and clears connected; the fields keep
    * their old objects, so the next post() reconnects because of the flag alone. It also ends a
    * pending wait in post().
    */
   public final void disconnect() {
      if(this.socket != null) {
         try {
            this.socket.close();
         } catch (IOException e) {
            ;
         }
      }

      if(this.input != null) {
         try {
            this.input.close();
         } catch (IOException e) {
            ;
         }
      }

      if(this.output != null) {
         try {
            this.output.close();
         } catch (IOException e) {
            ;
         }
      }

      this.connected = false;
   }

   /**
    * The request body is always empty, and the content-type entry is put into the params table
    * itself, so a caller's table is changed. Throws IOException when connecting fails, when a
    * second write fails, or EOFException when the stream ends early.
    */
   public final void post(String url, String method, Hashtable params) throws IOException {
      StringBuffer body = new StringBuffer("");
      if(params == null) {
         params = new Hashtable();
      }
      params.put("Content-Type", "application/x-www-form-urlencoded");
      String path = encodeSpaces(url);
      RequestEncoder request = new RequestEncoder(path, method, body.toString(), params);
      if(!this.connected) {
         this.connect();
      }

      byte[] command = request.encode();
      this.busy = true;

      try {
         this.output.write(command);
         this.output.flush();
      } catch (Exception e) {
         // On a failed write the connection is rebuilt and the request sent once more; a failure
         // this time propagates to the caller.
         this.disconnect();
         this.connect();
         this.output.write(command);
         this.output.flush();
      }

      ByteArrayOutputStream chunk = new ByteArrayOutputStream();
      byte[] header = new byte[6];
      this.input.read(header);
      // bytes 2..5 of the header hold the payload size, big-endian
      int size = header[2] << 24 & -16777216 | header[3] << 16 & 16711680
         | header[4] << 8 & 65280 | header[5] & 255;
      int received = 0;
      int buffLen = this.buffer.length;
      int chunkBytes = 0;
      // The size is reported in thousands of bytes, truncated: 150999 bytes gives 150.
      this.listener.onCall(fileSizeEvent, new Object[] {
            new Integer(size / 1000)});
      if(size > 0) {
         while(received < size) {
            Thread.yield();
            // Shrinks the last read so it never goes past the payload: size 250 after 204 bytes
            // read gives a 46-byte read.
            if(buffLen + received > size) {
               buffLen = size - received;
            }

            int read;
            if((read = this.input.read(this.buffer, 0, buffLen)) >= 0) {
               received += read;
               chunkBytes += read;
               chunk.write(this.buffer, 0, read);
               // For example, 51000 of 204000 bytes gives 25.
               int percent = received * 100 / size;
               this.listener.onCall(percentEvent, new Object[] {new Integer(percent)});

               // The check counts bytes since the last hand-off, so a chunk can exceed 75800 by up
               // to 101 bytes, one read short of a full buffer.
               if(chunkBytes >= 75800) {
                  chunkBytes = 0;
                  chunk.close();
                  byte[] data = chunk.toByteArray();
                  chunk = new ByteArrayOutputStream();
                  this.resumeRequested = false;
                  this.listener.onCall(loadedEvent, new Object[] {data});
                  Downloader.adjustActiveCount(data.length);

                  // wait until the listener asks to resume or a stop is requested
                  while(!this.resumeRequested && this.connected && !this.stopRequested) {
                     if(this.lastWait > 2000L) {
                        this.lastWait = 0L;
                     }

                     this.lastWait += 200L;

                     try {
                        Thread.sleep(300L);
                     } catch (Exception e) {
                        ;
                     }
                  }

                  // On stop, the loop breaks with an empty chunk, so the loaded, 100 percent and
                  // finish events still fire after haltDone.
                  if(this.stopRequested) {
                     this.disconnect();
                     this.stopRequested = false;
                     this.listener.onCall(haltDoneEvent, null);
                     break;
                  }
               }
            } else {
               // The server closed the connection before the announced size arrived.
               throw new EOFException();
            }
         }
      }

      // The remaining bytes, possibly none, form the last chunk.
      try {
         chunk.close();
      } catch (Exception e) {
         ;
      }

      byte[] data = chunk.toByteArray();
      this.listener.onCall(loadedEvent, new Object[] {data});
      this.listener.onCall(percentEvent, new Object[] {
            new Integer(100)});
      this.listener.onCall(finishEvent, null);
      this.busy = false;
   }

   /**
    * Replaces only spaces with %20 and copies every other character as is, so "a b" becomes
    * "a%20b".
    */
   private static String encodeSpaces(String text) {
      StringBuffer encoded = new StringBuffer();

      for(int index = 0; index < text.length(); ++index) {
         if(text.charAt(index) == 32) {
            encoded.append("%20");
         } else {
            encoded.append(text.charAt(index));
         }
      }

      return encoded.toString();
   }
}
