/*
 * Holds an attachment's name, URL, description and optional icon, and turns text into a form-style
 * percent-encoded string for use in URLs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Attachment
{
    public String name;
    public String url;
    public Image icon;
    public String description;

    public Attachment(String name, String url, String description)
    {
        icon = null;
        this.name = name;
        this.url = url;
        this.description = description;
    }

    public Attachment() {}

    /**
     * Encodes the modified UTF-8 bytes from writeUTF: letters, digits and . - * _ stay as they
     * are, a space becomes +, and every other byte becomes % plus two lowercase hex digits, so "a
     * b&é" gives "a+b%26%c3%a9". writeUTF throws UTFDataFormatException when the encoding exceeds
     * 65535 bytes.
     */
    public static String urlEncode(String text )
            throws IOException
    {
        ByteArrayOutputStream utfOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(utfOut);
        StringBuffer encoded = new StringBuffer();
        dataOut.writeUTF(text);
        ByteArrayInputStream utfIn = new ByteArrayInputStream(
                utfOut.toByteArray());
        // skip the two-byte length prefix written by writeUTF
        utfIn.read();
        utfIn.read();
        int b;
        while ((b = utfIn.read()) >= 0) 
        
        {
            if (b >= 97 && b <= 122 || b >= 65 && b <= 90 || b >= 48 && b <= 57 || b == 46 || b == 45 || b == 42 || b == 95)
            {
                encoded.append((char)b);
                continue;
            }
            if (b == 32)
            {
                encoded.append('+');
                continue;
            }
            if (b < 128)
            {
                appendHexByte(b, encoded);
                continue;
            }
            // A lead byte below 224 starts a two-byte sequence and one below 240 a three-byte
            // sequence; writeUTF emits nothing longer, so the reads stay aligned with character
            // boundaries.
            if (b < 224)
            {
                appendHexByte(b, encoded);
                appendHexByte(utfIn.read(), encoded);
                continue;
            }
            if (b < 240)
            {
                appendHexByte(b, encoded);
                appendHexByte(utfIn.read(), encoded);
                appendHexByte(utfIn.read(), encoded);
            }
        }
        return encoded.toString();
    }

    /**
     * Pads values below 16 with a leading zero so every escape has two digits, e.g. 10 gives
     * "%0a".
     */
    private static void appendHexByte(int b, StringBuffer out)
    {
        out.append('%');
        if (b < 16)
        {
            out.append('0');
        }
        out.append(Integer.toHexString(b));
    }
}
