/*
 * Typed preference entries: the stored user, decoded with User.JSON_ADAPTER and null when absent,
 * and the ENCRIPT_PASSWORD string, empty by default. loadAll passes through Pref's key-value
 * pairs.
 */
package uz.greenwhite.esavdo.api.kernel;

import android.util.Pair;

import uz.greenwhite.esavdo.api.persist.Pref;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.lib.collection.MyArray;

public class PrefValue {
    private final Pref pref;
    public final Pref.Value<User> user;
    public final Pref.Value<String> encriptPassword;

    public PrefValue(Pref pref) {
        this.pref = pref;
        this.user = pref.value("USER", User.JSON_ADAPTER, null);
        this.encriptPassword = pref.value("ENCRIPT_PASSWORD", "");
    }

    public MyArray<Pair<String, String>> loadAll() {
        return pref.loadAll();
    }
}
