/*
 * Serializes an SMS validation request: the phone number, the password field and the shared
 * company object from ESavdoJson. Reading throws as unsupported.
 */
package uz.greenwhite.esavdo.bean.request;

import java.io.IOException;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ValidateSms {

    public static final JsonAdapter<ValidateSms> JSON_ADAPTER = new JsonAdapter<ValidateSms>() {
        @Override
        public ValidateSms read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, ValidateSms s) throws IOException {
            out.beginObject();

            out.name("phoneNumber").value(s.phone);
            out.name("password").value(s.password);
            // The company object is written the same way as in Register.JSON_ADAPTER, from
            // ESavdoJson's fixed constants.
            out.name("company").value(ESavdoJson.DEFAULT, ESavdoJson.JSON_ADAPTER_COMPANY);

            out.endObject();
        }
    };

    public final String phone, password;

    public ValidateSms(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

}
