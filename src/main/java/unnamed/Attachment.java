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

    public Attachment(String s, String s1, String description)
    {
        icon = null;
        name = s;
        url = s1;
        this.description = description;
    }

    public Attachment() {}

    /**
     * Letters, digits and . - * _ are kept and space becomes '+'. Every other byte of the writeUTF
     * encoding becomes %xx. "a b/é" gives "a+b%2f%c3%a9".
     */
    public static String urlEncode(String s )
            throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        StringBuffer stringbuffer = new StringBuffer();
        dataoutputstream.writeUTF(s);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                bytearrayoutputstream.toByteArray());
        // skip the two-byte length prefix written by writeUTF
        bytearrayinputstream.read();
        bytearrayinputstream.read();
        int i;
        while ((i = bytearrayinputstream.read()) >= 0) 
        
        {
            if (i >= 97 && i <= 122 || i >= 65 && i <= 90 || i >= 48 && i <= 57 || i == 46 || i == 45 || i == 42 || i == 95)
            {
                stringbuffer.append((char)i);
                continue;
            }
            if (i == 32)
            {
                stringbuffer.append('+');
                continue;
            }
            // Lead bytes below 224 start two-byte sequences and those below 240 three-byte ones.
            // writeUTF never writes longer sequences.
            if (i < 128)
            {
                appendHexByte(i, stringbuffer);
                continue;
            }
            if (i < 224)
            {
                appendHexByte(i, stringbuffer);
                appendHexByte(bytearrayinputstream.read(), stringbuffer);
                continue;
            }
            if (i < 240)
            {
                appendHexByte(i, stringbuffer);
                appendHexByte(bytearrayinputstream.read(), stringbuffer);
                appendHexByte(bytearrayinputstream.read(), stringbuffer);
            }
        }
        return stringbuffer.toString();
    }

    /**
     * Writes lowercase hex padded to two digits, so 10 becomes "%0a".
     */
    private static void appendHexByte(int i, StringBuffer stringbuffer)
    {
        stringbuffer.append('%');
        if (i < 16)
        {
            stringbuffer.append('0');
        }
        stringbuffer.append(Integer.toHexString(i));
    }
}
