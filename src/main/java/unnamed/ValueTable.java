/*
 * Holds a 40-entry int table filled once in the class initializer; entry 0 stays 0 and entries 1
 * to 39 rise strictly.
 */
package unnamed;

public final class ValueTable {

  public static int[] values;
  static {
    int[] t = new int[40];
    t[1] = 3115;
    t[2] = 3525;
    t[3] = 4729;
    t[4] = 5518;
    t[5] = 8488;
    t[6] = 14746;
    t[7] = 22065;
    t[8] = 26282;
    t[9] = 32815;
    t[10] = 40567;
    t[11] = 47252;
    t[12] = 51918;
    t[13] = 59433;
    t[14] = 59880;
    t[15] = 65279;
    t[16] = 71859;
    t[17] = 76467;
    t[18] = 82740;
    t[19] = 83622;
    t[20] = 84349;
    t[21] = 85050;
    t[22] = 85803;
    t[23] = 86547;
    t[24] = 87325;
    t[25] = 91640;
    t[26] = 92199;
    t[27] = 100205;
    t[28] = 102974;
    t[29] = 103209;
    t[30] = 103444;
    t[31] = 103888;
    t[32] = 104366;
    t[33] = 104779;
    t[34] = 105203;
    t[35] = 105461;
    t[36] = 106026;
    t[37] = 106696;
    t[38] = 109902;
    t[39] = 110142;
    values = t;
  }

  /**
   * Reads the last element of the current array, which is 110142 for the initial table. Because
   * values is public and can be reassigned, a replaced array changes the result.
   */
  public static int lastValue() {
    return values[values.length - 1];
  }
}
