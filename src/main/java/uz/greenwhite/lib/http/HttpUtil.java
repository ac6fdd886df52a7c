/*
 * Sends one POST per call through HttpURLConnection and hands the body and the reply to an
 * HttpRequest; readToEnd reads a whole character stream into a String.
 */
package uz.greenwhite.lib.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * POSTs to url: request.header, then request.send with the body, then request.receive with the
     * response. A non-2xx reply fails with an IOException that names the status.
     */
    public static void post(String url, HttpRequest request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Headers must be set before getOutputStream, because the connection is opened there
            // and request properties can no longer be set after that.
            request.header(conn);

            OutputStream os = conn.getOutputStream();
            try {
                request.send(os);
            } finally {
                os.close();
            }

            // The body stream is already closed when getResponseCode reads the reply.
            int status = conn.getResponseCode();
            // Any status outside 200-299 fails, 3xx included, and the reply body is then not read.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }

            InputStream is = conn.getInputStream();
            try {
                request.receive(is);
            } finally {
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads in 4096-char chunks until read returns -1, so empty input gives "". The reader is left
     * open.
     */
    public static String readToEnd(BufferedReader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
