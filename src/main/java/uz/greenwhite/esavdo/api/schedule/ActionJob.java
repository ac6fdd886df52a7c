/*
 * Posts a text body to an endpoint made of a base URL plus an action name and returns the raw
 * response body, as a ShortJob. The factories choose one of two fixed base URLs and can first turn
 * a string map into a JSON object body. During the request, header attaches the stored user's auth
 * token, send writes the body and receive reads the whole reply into a Setter, which execute then
 * returns.
 */
package uz.greenwhite.esavdo.api.schedule;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.Map;

import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.lib.Setter;
import uz.greenwhite.lib.http.HttpTextRequest;
import uz.greenwhite.lib.http.HttpUtil;
import uz.greenwhite.lib.job.ShortJob;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonOutput;

public class ActionJob implements ShortJob<String> {

    public static ActionJob newInstance( String action, String data ) {
        return new ActionJob( "http://203.0.113.10:8080/api/", action, data );
    }

    public static ActionJob newInstance( String action, Map<String, String> params ) {
        // The map is serialized as a JSON object of string values before being sent as the body.
        return newInstance( action, JsonOutput.stringify( params, JsonAdapter.STRING.toMap() ) );
    }

    private final String url;
    private final String action;
    private final String data;

    public ActionJob( String url, String action, String data ) {
        this.url = url;
        this.action = action;
        this.data = data;
    }

    @Override
    public String execute() throws Exception {
        final Setter<String> result = new Setter<>();
        // Starts as an empty string, so execute returns "" if receive is never called.
        result.value = "";
        HttpUtil.post( Const.server( url + action ), new HttpTextRequest() {
            @Override
            public void header( HttpURLConnection conn ) {
                super.header( conn );
                // The user is read from the shared preference store on every request, so a newly
                // saved token applies at once; with no saved user no Authorization header is sent.
                User user = Gateway.instance.getPrefValue().user.get();
                if( user != null ) {
                    conn.setRequestProperty( "Authorization", user.authToken );
                }
            }

            @Override
            public void send( PrintWriter out ) throws Exception {
                // A null data sends an empty body.
                if( data != null ) out.print( data );
            }

            @Override
            public void receive( BufferedReader in ) throws Exception {
                result.value = HttpUtil.readToEnd( in );
            }
        } );
        return result.value;
    }


    public static ActionJob newInstancePaycard( String action, String data ) {
        return new ActionJob( "https://shop.example/paycard/", action, data );
    }

    public static ActionJob newInstancePaycard( String action, Map<String, String> params ) {
        // Same map-to-JSON conversion as the other map factory, but with the second base URL.
        return newInstancePaycard( action, JsonOutput.stringify( params, JsonAdapter.STRING.toMap() ) );
    }
}
