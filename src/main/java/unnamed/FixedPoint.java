/*
 * Performs signed fixed-point arithmetic on int values with 12 fraction bits. The class
 * initializer sets shift to 12, so scale is 4096 and the value 1.0 is stored as 4096. mulFixed and
 * divFixed both read that shift. The initializer also fills right-shifted copies of four constant
 * tables and counts the decimal digits of scale.
 */
package unnamed;

public abstract class FixedPoint {

  private static int shift = 0;

  private static int digitCount = 0;

  private static int powerOfTen;

  public static int scale;

  private static int seed;

  private static final int[] keysA = { 16342350, 356589659 };

  private static int[] keysAShifted = new int[keysA.length];

  private static final int[] keysB = { -20110432, 79737141, 227756102, 1686557206 };

  private static int[] keysBShifted = new int[keysB.length];

  private static final int[] keysC = { 1431655765, 858993459, 613566760, 477218077, 390489238, 328862160, 317788895 };

  private static int[] keysCShifted = new int[keysC.length];

  private static final int[] keysD = { 357913941, -5965232, 142029, -3550, 88 };

  private static int[] keysDShifted = new int[keysD.length];

  public FixedPoint() {

  }

  static {
    shift = 12;
    scale = 1 << shift;
    seed = 12867;
    for (int i = 0; i < keysA.length; i++)
      keysAShifted[i] = keysA[i] >> 19;
    for (int i = 0; i < keysB.length; i++)
      keysBShifted[i] = keysB[i] >> 18;
    for (int i = 0; i < keysC.length; i++)
      keysCShifted[i] = keysC[i] >> 19;
    for (int i = 0; i < keysD.length; i++)
      keysDShifted[i] = keysD[i] >> 19;
    // With scale 4096 the loop runs for 4096, 409, 40 and 4, leaving digitCount at 4 and
    // powerOfTen at 10000.
    powerOfTen = 1;
    digitCount = 0;
    // Count the decimal digits of the scale
    for (int e = scale; e != 0; e /= 10) {
      powerOfTen *= 10;
      digitCount++;
    }
  }

  public static int mulFixed(int a, int b) {
    // The cast widens a before the multiply, so the product cannot overflow before the shift. For
    // example, 1.5 (6144) times 2.0 (8192) is 50331648, and shifting right by 12 gives 12288,
    // which is 3.0.
    long result = (long) a * b >> FixedPoint.shift;
    return (int) result;
  }

  public static int divFixed(int n1, int n2) {
    // Both zero tests must run before the bit-scanning loops below, which would never end on a
    // zero operand. Division by zero returns plus or minus 2147483647, following the sign of n1.
    if (n1 == 0)
      return 0;
    else if (n2 == 0) {
      if (n1 < 0)
        return -2147483647;
      else
        return 2147483647;
    }
    boolean neg1 = false;
    boolean neg2 = false;
    if (n1 < 0) {
      neg1 = true;
      n1 = -n1;
    }
    if (n2 < 0) {
      neg2 = true;
      n2 = -n2;
    }
    int s1 = 0;
    int s2 = 0;
    // s1 moves n1's highest set bit up to bit 30, and s2 counts n2's trailing zero bits, so the
    // integer division keeps as many quotient bits as it can. For 2.0/1.0, s1 is 17 and s2 is 12,
    // so 2^30 divided by 1 is shifted right by 17 and gives 8192.
    for (; (n1 & 1 << 30 - s1) == 0; s1++)
      ;
    for (; (n2 & 1 << s2) == 0; s2++)
      ;
    int shift = FixedPoint.shift - (s1 + s2);
    int quotient = (n1 << s1) / (n2 >> s2);
    if (shift > 0)
      quotient <<= shift;
    else
      quotient >>= -shift;
    boolean negate = neg1 ^ neg2;
    if (negate == true)
      quotient = -quotient;
    return quotient;
  }

}
