/*
 * Builds the profile-update request, action "10", from a user's current data and form input. Two
 * factories fill the six fields for two uses. One takes a new name and phone and sends the stored
 * password as both the old and the new one. The other keeps the user's name and phone and takes
 * the old and new passwords. The adapter only writes; reading throws.
 */
package uz.greenwhite.esavdo.bean.request;

import android.text.TextUtils;

import java.io.IOException;

import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class EditProfile {

    public static final JsonAdapter<EditProfile> JSON_ADAPTER = new JsonAdapter<EditProfile>() {
        @Override
        public EditProfile read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, EditProfile e) throws IOException {
            out.beginObject();

            out.name("action").value("10");
            // The sms code is written under both "email" and "smsPassword", and only when it is
            // neither null nor empty; otherwise both names are left out of the object.
            if (!TextUtils.isEmpty(e.smscode)) {
                out.name("email").value(e.smscode);
                out.name("smsPassword").value(e.smscode);
            }
            out.name("password").value(e.lastPassword);
            out.name("newPassword").value(e.newPassword);
            out.name("userName").value(e.userPhone);
            out.name("lastName").value(e.lastName);
            out.name("firstName").value(e.firstName);

            out.endObject();
        }
    };

    public final String userPhone, firstName, lastName, lastPassword, newPassword;
    public final String smscode;

    /**
     * user must be non-null, since its password is read for both password fields.
     */
    public static EditProfile newInstanceBasicData(User user, String firstName, String lastName, String userPhone, String smscode) {
        return new EditProfile(userPhone, firstName, lastName, user.password, user.password, smscode);
    }

    /**
     * user must be non-null; its phone, first name and last name are copied unchanged.
     */
    public static EditProfile newInstanceChangePassword(User user, String lastPassword, String newPassword, String smscode) {
        return new EditProfile(user.phone, user.firstName, user.lastName, lastPassword, newPassword, smscode);
    }

    public EditProfile(String userPhone, String firstName, String lastName, String lastPassword, String newPassword, String smscode) {
        this.userPhone = userPhone;
        this.firstName = firstName;
        this.lastName = lastName;
        this.lastPassword = lastPassword;
        this.newPassword = newPassword;
        this.smscode = smscode;
    }

}
