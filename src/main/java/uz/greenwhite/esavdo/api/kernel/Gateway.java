/*
 * Process-wide singleton holding the application context, the preferences and the database. init
 * must run first: it registers a ThreadExceptionHandler callback that logs each error's localized
 * message as an analytics event. It also sets the context and PrefValue that getString, getUser
 * and getDatabase depend on.
 */
package uz.greenwhite.esavdo.api.kernel;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.api.persist.Pref;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.lib.ThreadExceptionHandler;

public class Gateway {
    public static final Gateway instance = new Gateway();

    private Gateway() {
    }

    public static Gateway getInstance() {
        return instance;
    }

    public static String getString(int resId) {
        return instance.context.getString(resId);
    }

    private Context context;
    private Database database;
    private PrefValue prefValue;

    public void init(Context context) {
        ThreadExceptionHandler.register(new ThreadExceptionHandler.OnError() {
            @Override
            public void onError(Throwable e) {
                Map<String, String> errors = new HashMap<>();
                errors.put("Cause", e.getLocalizedMessage());
                ESavdoApp.logEvent("Errors-Internal error", errors);
            }
        });
        this.context = context;
        this.prefValue = new PrefValue(new Pref(context));
    }

    public Context getContext() {
        return context;
    }

    /**
     * Created on the first call, which needs init to have set the context, and reused afterwards.
     */
    public Database getDatabase() {
        if (this.database == null) {
            this.database = new Database(this.context);
        }
        return database;
    }

    public boolean isAuthorization() {
        // The user counts as authorized only when a user is stored and its authToken is non-empty.
        User user = getUser();
        return user != null && !TextUtils.isEmpty(user.authToken);
    }

    public User getUser() {
        return prefValue.user.get();
    }

    public PrefValue getPrefValue() {
        return prefValue;
    }

    /**
     * Creates the esavdo folder on external storage if it is absent and returns the path of "data"
     * inside it, as in <external>/esavdo/data.
     */
    public static String getDatabasePath() {
        File dbPath = new File(Environment.getExternalStorageDirectory(), "esavdo");
        if (!dbPath.exists()) {
            dbPath.mkdir();
        }
        return dbPath.getAbsolutePath() + "/" + "data";
    }
}
