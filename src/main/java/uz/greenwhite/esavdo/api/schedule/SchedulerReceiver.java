/*
 * On any broadcast it closes the signed-in session. It first initializes the Gateway singleton if
 * its context or preference values are missing, returns when no user is authorized, then replaces
 * the stored user with one keeping only the phone and resets the card and message values to empty
 * JSON arrays. Any exception is printed and swallowed.
 */
package uz.greenwhite.esavdo.api.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.kernel.PrefValue;
import uz.greenwhite.esavdo.bean.User;

public class SchedulerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( Context context, Intent intent ) {
        try {
            PrefValue prefValue = Gateway.instance.getPrefValue();
            // The receiver can run in a fresh process where Gateway has not been initialized yet.
            if( Gateway.instance.getContext() == null || prefValue == null ) {
                Gateway.instance.init( context );
                prefValue = Gateway.instance.getPrefValue();
            }
            User user = Gateway.instance.getUser();
            if( !Gateway.instance.isAuthorization() ) {
                return;
            }
            // Every field except phone becomes an empty string.
            prefValue.user.set( new User( "", "", user.phone, "", "", "", "" ) );
            
            Database database = Gateway.instance.getDatabase();
            
            database.value.card.set( "[]" );
            database.value.message.set( "[]" );
            System.out.println( "success close auth" );
        } catch( Exception e ) {
            System.out.println( "error: " + e.getMessage() );
        }
    }
}
