/*
 * Serializes a login request with action "1": the two fixed header pairs, then the phone as
 * userName and the password. Reading is not supported and throws.
 */
package uz.greenwhite.esavdo.bean.request;

import java.io.IOException;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Login {

    public static final JsonAdapter<Login> JSON_ADAPTER = new JsonAdapter<Login>() {
        @Override
        public Login read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, Login l) throws IOException {
            out.beginObject();

            out.name("73eb65ec486bd1ac4afd696002089508").value("88f0f5300adf1a72d2e1fcfb7ed7fa01");
            out.name("1a0c96ff8c269c287f7388333e430336").value("11a54707b0f52afebe20afa0e60c5d8e");

            out.name("action").value("1");

            // The phone number goes under the name userName, the same name Register's registration
            // adapter uses for the phone.
            out.name("userName").value(l.phone);
            out.name("password").value(l.password);


            out.endObject();
        }
    };


    public final String phone, password;

    public Login(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

}
