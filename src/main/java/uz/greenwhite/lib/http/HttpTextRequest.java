/*
 * Adapts the byte-stream HttpRequest contract to text, so subclasses write the body through a
 * PrintWriter and read the reply through a BufferedReader, both in UTF-8. Neither wrapper is
 * closed here; HttpUtil.post closes the underlying streams.
 */
package uz.greenwhite.lib.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/**
 * Request whose body and response are UTF-8 text.
 */
public abstract class HttpTextRequest implements HttpRequest {

    private static final String UTF_8 = "UTF-8";

    @Override
    public void header(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
    }

    public abstract void send(PrintWriter out) throws Exception;

    public abstract void receive(BufferedReader in) throws Exception;

    @Override
    public void send(OutputStream outputStream) throws Exception {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(outputStream, UTF_8));
        send(out);
        // The flush is needed because the writer buffers text, and HttpUtil.post closes the raw
        // stream next, so anything still held in the writer would never be sent.
        out.flush();
    }

    @Override
    public void receive(InputStream inputStream) throws Exception {
        receive(new BufferedReader(new InputStreamReader(inputStream, UTF_8)));
    }
}
