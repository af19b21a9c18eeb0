/*
 * Holds one shared socket to a fixed server, sends form-encoded requests over it and reads back
 * length-prefixed responses. sendRequest builds the parameter string and encodes the URL, passes
 * them to RequestEncoder and writes the result. It then reads a 6-byte header whose last four
 * bytes give the body size and streams the body into memory while reporting progress. Finally it
 * records the size with Downloader and optionally gunzips the body. The socket opens when
 * getInstance first creates the instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ServerConnection {
    private static ServerConnection instance;

    private SocketConnection socket;
    private DataOutputStream output;
    private DataInputStream input;
    /**
     * Sets the progress-report threshold in bytes and is reset for each response from its length;
     * being static, it is shared by all calls.
     */
    private static int chunkSize = 300;
    private byte[] buffer = new byte[102];

    public static ServerConnection getInstance() {
        if (instance == null) instance = new ServerConnection();
        return instance;
    }

    private ServerConnection() {
        // Connection failures are only printed and leave the streams null, so the first write
        // throws and takes the reconnect path.
        connect();
    }

    private void connect() {
        try {
            socket = (SocketConnection) Connector.open("socket://server.example:5555");
            output = socket.openDataOutputStream();
            input = socket.openDataInputStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {}
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {}
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ex) {}
        }
    }

    public final byte[] sendRequest(ProgressListener listener, String url, String method, Hashtable headers, boolean useGzip) throws IOException {
        String params = "";
        if (headers != null && headers.size() > 0) {
            StringBuffer sb = new StringBuffer("");
            Enumeration en = headers.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                // Keys are used as they are and only values pass through UrlEncoder; pairs are
                // joined by '&' with no trailing separator.
                sb.append(key).append('=').append(UrlEncoder.urlEncode(headers.get(key).toString()));
                if (en.hasMoreElements()) sb.append('&');
            }
            params = sb.toString();
        }

        Hashtable requestProperties = new Hashtable();
        if (useGzip) requestProperties.put("Accept-Encoding", "gzip");
        requestProperties.put("Content-Type", "application/x-www-form-urlencoded");

        String encodedUrl = encodeSpaces(url);
        byte[] requestData = (new RequestEncoder(encodedUrl, method, params, requestProperties)).encode();
        try {
            output.write(requestData);
            output.flush();
        } catch (Exception ex) {
            // reconnect once and resend
            disconnect();
            connect();
            output.write(requestData);
            output.flush();
        }

        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        byte[] header = new byte[6];
        int numBytes;

        input.readFully(header);

        // bytes 2..5 of the response header hold the big-endian body length
        int length = ((header[2] << 24 & 0xff000000) | (header[3] << 16 & 0x00ff0000) | (header[4] << 8 & 0x0000ff00) | (header[5] & 0x000000ff));

        int totalRead = 0;
        int bytesRead = buffer.length;
        int progressCounter = 0;
        int totalBytesRead = 0;

        // For example, length 2000 picks 400. The counter adds 102 per read whatever that read
        // returned, so it first exceeds 400 at 408, and the listener fires every fourth read.
        if (length < 900) {
            chunkSize = 100;
        } else if (length < 3072) {
            chunkSize = 400;
        } else {
            chunkSize = 600;
        }

        if (length > 0) {
            while (totalRead < length) {
                Thread.yield();

                // Shrinks the last read so that no bytes beyond the body are consumed; with full
                // reads, length 250 reads 102, 102, then 46.
                if (bytesRead + totalRead > length) {
                    bytesRead = length - totalRead;
                }

                numBytes = input.read(buffer, 0, bytesRead);

                // If the stream ends before length bytes arrive, the request fails with
                // EOFException.
                if (numBytes < 0) {
                    throw new EOFException();
                }
                totalRead += numBytes;
                byteOutput.write(buffer, 0, numBytes);
                totalBytesRead += numBytes;

                if (listener != null) {
                    progressCounter += 102;
                    if (progressCounter > ServerConnection.chunkSize) {
                        progressCounter = 0;
                        listener.onStateChanged(2, length, totalBytesRead);
                    }
                }
            }
        }

        try {
            byteOutput.close();
        } catch (Exception e) {}

        byte[] responseData = byteOutput.toByteArray();
        // Downloader receives the size as received, before any decompression.
        Downloader.adjustActiveCount(responseData.length);
        if (useGzip) {
            try {
                // If decompression fails, the compressed bytes are returned unchanged.
                responseData = Gzip.decompress(responseData);
            } catch (Exception e) {}
        }

        return responseData;
    }

    /**
     * Only spaces become %20; every other character is copied as it is.
     */
    private static String encodeSpaces(String source) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == ' ')
                buffer.append("%20");
            else
                buffer.append(source.charAt(i));
        }
        return buffer.toString();
    }
}
