/*
 * Turns a request's url, method, body and optional parameters into newline-separated name:value
 * text. It encodes that text as UTF-8 and puts a six-byte header carrying the payload length in
 * front of it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class RequestEncoder {
  private String url;
  private String method;
  private String body;
  private Hashtable params;

  public RequestEncoder(String url, String method, String body, Hashtable params) {
    this.url = url;
    this.method = method;
    this.body = body;
    this.params = params;
  }

  public final byte[] encode() throws IOException {

    StringBuffer out = new StringBuffer();

    out.append("url").append(':').append(this.url).append('\n');

    out.append("method").append(':').append(this.method).append('\n');

    out.append("req").append(':').append(this.body).append('\n');

    // Parameter lines follow "par:" directly, so the first one shares that line, for example
    // "par:a:1" and then "b:2". Their order is whatever the Hashtable enumerates.
    if (this.params != null && this.params.size() > 0) {
      StringBuffer sb = new StringBuffer();
      Enumeration keys = this.params.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        sb.append(key).append(':').append(this.params.get(key)).append('\n');
      }
      out.append("par").append(':').append(sb.toString());
    }

    byte[] data = out.toString().getBytes("UTF-8");

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The length counts UTF-8 bytes, not characters; for example, 300 bytes give header bytes 0,
    // 0, 1 and 44.
    int len = data.length;

    // Header: two marker bytes followed by the big-endian payload length
    byte[] header = new byte[6];

    header[0] = 16;
    header[1] = 1;

    header[2] = (byte) (len >>> 24);
    header[3] = (byte) (len >> 16);
    header[4] = (byte) (len >> 8);
    header[5] = (byte) (len);

    baos.write(header);
    baos.write(data);

    return baos.toByteArray();
  }

}
