/*
 * Hooks for one HTTP exchange: set headers on the connection, write the request body, and read the
 * response stream.
 */
package uz.greenwhite.lib.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public interface HttpRequest {
    void header(HttpURLConnection connection);

    void send(OutputStream outputStream) throws Exception;

    void receive(InputStream inputStream) throws Exception;
}
