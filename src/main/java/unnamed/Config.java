/*
 * Keeps one shared, mutable settings object reached through getInstance, plus three static helpers
 * that need no instance. Each service is a keyword, short code and fee triple, and every fee field
 * here equals what parseAmount derives from the matching short code, so a short code changed
 * without its fee breaks that agreement. The trailing fields hold feature flags and session state
 * that any holder of the instance can read or overwrite.
 */
package unnamed;

public final class Config {
    public String ketBanKeyword = "YKETBAN";
    public String ketBanShortCode = "6042";
    public int ketBanFee = 0;
    
    public String timBanKeyword = "YTIMBAN";
    public String timBanShortCode = "6442";
    public int timBanFee = 4;
    
    public String nhacKeyword = "YNHAC";
    public String nhacShortCode = "6542";
    public int nhacFee = 5;
    
    /**
     * Shares its keyword with the entry above and differs only in short code and fee; the two hinh
     * entries follow the same pattern.
     */
    public String nhac2Keyword = "YNHAC";
    public String nhac2ShortCode = "6242";
    public int nhac2Fee = 2;
    
    public String choKeyword = "YCHO";
    public String choShortCode = "6242";
    public int choFee = 2;
    
    public String gameKeyword = "YGAME";
    public String gameShortCode = "6642";
    public int gameFee = 10;
    
    public String hinhKeyword = "YHINH";
    public String hinhShortCode = "6542";
    public int hinhFee = 5;
    
    public String hinh2Keyword = "YHINH";
    public String hinh2ShortCode = "6242";
    public int hinh2Fee = 2;
    
    /**
     * Has a keyword and a fee but no short code field, unlike the other services.
     */
    public String cauKeyword = "YCAU";
    public int cauFee = 5;
    
    public String csoKeyword = "YCSO";
    public String csoShortCode = "6542";
    public int csoFee = 5;
    
    public String tipKeyword = "YTIP";
    public String tipShortCode = "6542";
    public int tipFee = 5;
    
    public String upiiKeyword = "YUPII";
    public String upiiShortCode = "6542";
    public int upiiFee = 5;
    
    public String napKeyword = "YNAP";
    public String napShortCode = "6742";
    public int napFee = 15;
    
    public String clipKeyword = "YCLIP";
    public String clipShortCode = "6442";
    public int clipFee = 4;
    
    public boolean introEnabled = true;
    public boolean debugMode = false;
    public boolean extraEnabled = false;
    
    /**
     * Session state lives on the single instance, so every screen that calls getInstance sees and
     * can change the same values.
     */
    public String phoneNumber;
    public boolean waiting = false;
    public boolean soundOn = true;
    public int timeoutSeconds = 30;
    public boolean cancelled = false;
    
    public SimpleDate screen;
    
    private static Config instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the private
     * constructor leaves this as the only way to obtain one.
     */
    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    private Config() {
    }

    // Maps the second character of the code to a fee amount; defaults to 1.
    public static int parseAmount(String amount) {
        // Null, empty or one-character input returns 1, as does any second character outside '0'
        // to '7'.
        if (amount == null || amount.equals("") || amount.length() < 2) {
            return 1;
        }
        char digit = amount.charAt(1);
        int value = 1;
        switch (digit) {
            case '0':
                value = 0;
                break;
            case '1':
                value = 1;
                break;
            case '2':
                value = 2;
                break;
            case '3':
                value = 3;
                break;
            case '4':
                value = 4;
                break;
            case '5':
                value = 5;
                break;
            // Digits above 5 jump: '6' gives 10 and '7' gives 15, so "6742" yields 15 and "6642"
            // yields 10, matching napFee and gameFee.
            case '6':
                value = 10;
                break;
            case '7':
                value = 15;
                break;
        }
        return value;
    }

    public static String join(String a, String b) {
        // String.valueOf and StringBuffer.append both render null as "null", so join(null, "x")
        // gives "null x" instead of throwing.
        return new StringBuffer(String.valueOf(a)).append(" ").append(b).toString();
    }

    public static String joinThree(String a, String b, String c) {
        return new StringBuffer(String.valueOf(a)).append(" ").append(b).append(" ").append(c).toString();
    }
}
