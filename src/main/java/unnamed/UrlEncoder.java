/*
 * Pairs a byte array with a text string and supplies a static form-style URL encoder. urlEncode
 * works on the UTF-8 bytes DataOutputStream produces and emits letters, digits and a few marks
 * unchanged, spaces as plus signs and everything else as percent escapes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UrlEncoder {
    private byte[] data;
    private String text;

    public UrlEncoder(byte[] data, String text) {
        this.text = "";
        this.data = null;
        this.text = text;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public UrlEncoder() {
    }

    // Percent-encodes the UTF-8 bytes produced by writeUTF, skipping its two-byte length prefix.
    public static String urlEncode(String text) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        StringBuffer encoded = new StringBuffer();
        // writeUTF uses modified UTF-8, so U+0000 becomes the two bytes C0 80, and it throws when
        // the encoded form exceeds 65535 bytes.
        dos.writeUTF(text);
        int ch;
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        bais.read();
        bais.read();
        while ((ch = bais.read()) >= 0) {
            // Kept as is: a-z, A-Z, 0-9 and the marks . - * _; so "a b/" encodes as "a+b%2f".
            if ((ch >= 97 && ch <= 122) || ((ch >= 65 && ch <= 90) || ((ch >= 48 && ch <= 57) || ch == 46 || ch == 45 || ch == 42 || ch == 95))) {
                encoded.append((char) ch);
            } else if (ch == 32) {
                encoded.append('+');
            } else if (ch < 128) {
                appendHex(ch, encoded);
            } else if (ch < 224) {
                appendHex(ch, encoded);
                appendHex(bais.read(), encoded);
            } else if (ch < 240) {
                appendHex(ch, encoded);
                appendHex(bais.read(), encoded);
                appendHex(bais.read(), encoded);
            }
        }
        return encoded.toString();
    }

    private static void appendHex(int value, StringBuffer sb) {
        sb.append('%');
        // Pads to two digits and uses lowercase hex from Integer.toHexString, so 10 becomes "%0a".
        if (value < 16) {
            sb.append('0');
        }
        sb.append(Integer.toHexString(value));
    }
}
