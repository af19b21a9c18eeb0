/*
 * Keeps one shared instance of app settings: ten numbered entries, each a code with a limit, and
 * all but the seventh with a suffix, plus four boolean options and a pending value. getInstance
 * creates the instance lazily with fixed defaults, and callers read and write the public fields
 * directly. The static helpers work without the instance: one maps the second character of a code
 * to a level number and the others join strings with single spaces.
 */
package unnamed;

public final class Settings
{
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static Settings instance;
    public String firstCode;
    public String firstCodeSuffix;
    public int firstLimit;
    public String secondCode;
    public String secondCodeSuffix;
    public int secondLimit;
    public String thirdCode;
    public String thirdCodeSuffix;
    public int thirdLimit;
    public String fourthCode;
    public String fourthCodeSuffix;
    public int fourthLimit;
    public String fifthCode;
    public String fifthCodeSuffix;
    public int fifthLimit;
    public String sixthCode;
    public String sixthCodeSuffix;
    public int sixthLimit;
    /**
     * The seventh entry has a code and limit but no suffix field, unlike the other nine.
     */
    public String seventhCode;
    public int seventhLimit;
    public String eighthCode;
    public String eighthCodeSuffix;
    public int eighthLimit;
    public String ninthCode;
    public String ninthCodeSuffix;
    public int ninthLimit;

    public String tenthCode;
    public String tenthCodeSuffix;
    public int tenthLimit;
    public boolean option1;
    public boolean option2;
    public boolean option3;
    /**
     * Not set by the constructor, so it starts as null.
     */
    public String pendingValue;
    public boolean option4;

    public static Settings getInstance()
    {
        if (instance == null)
        {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Of the four options only option1 starts true.
     */
    private Settings()
    {
        firstCode = "YNHAC";
        firstCodeSuffix = "6642";
        firstLimit = 10;
        secondCode = "YNHAC";
        secondCodeSuffix = "6442";
        secondLimit = 4;
        thirdCode = "YCHO";
        thirdCodeSuffix = "6442";
        thirdLimit = 4;
        fourthCode = "YGAME";
        fourthCodeSuffix = "6642";
        fourthLimit = 10;
        fifthCode = "YHINH";
        fifthCodeSuffix = "6642";
        fifthLimit = 10;
        sixthCode = "YHINH";
        sixthCodeSuffix = "6442";
        sixthLimit = 4;
        seventhCode = "YCAU";
        seventhLimit = 5;
        eighthCode = "YCSO";
        eighthCodeSuffix = "6542";
        eighthLimit = 5;
        ninthCode = "YTIP";
        ninthCodeSuffix = "6642";
        ninthLimit = 10;
        tenthCode = "YUPII";
        tenthCodeSuffix = "6542";
        tenthLimit = 5;
        option1 = true;
        option2 = false;
        option3 = false;
        option4 = false;
    }

    /**
     * Null, empty or one-character codes give 1; otherwise the second character decides: '0' and
     * '1' give 1, '2' to '5' give their own digit, '6' gives 10, '7' gives 15, and any other
     * character falls back to 1, so "Y6" gives 10 and "YX" gives 1.
     */
    public static int levelFromCode(String s)
    {
        int i;
        if (s == null || s.equals("") || s.length() < 2)
        {
            i = 1;
            return i;
        }
        // the second character of the code selects the value
        char c = s.charAt(1);
        i = 1;
        switch ((int)c)
        {
        case 48: // '0'
            i = 1;
            break;

        case 49: // '1'
            i = 1;
            break;

        case 50: // '2'
            i = 2;
            break;

        case 51: // '3'
            i = 3;
            break;

        case 52: // '4'
            i = 4;
            break;

        case 53: // '5'
            i = 5;
            break;

        case 54: // '6'
            i = 10;
            break;

        case 55: // '7'
            i = 15;
            break;

        }
        return i;
    }

    /**
     * String.valueOf and append both write null as "null", so joinTwo(null, "x") gives "null x";
     * joinThree("a", "b", "c") gives "a b c".
     */
    public static String joinTwo(String s, String s1)
    {
        return (new StringBuffer(String.valueOf(s))).append(" ").append(s1).toString();
    }

    public static String joinThree(String s, String s1, String s2)
    {
        return (new StringBuffer(String.valueOf(s))).append(" ").append(s1).append(" ").append(s2).
                toString();
    }

}
