/*
 * Holds a person's name, surname, phone and inn as strings and converts them to and from a JSON
 * object with those four keys. It is embedded as the first element of the GuarantCard array, so
 * its adapter is called from inside GuarantCard's read and write. DEFAULT provides an instance
 * with all fields set to empty strings.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class GuarantUser {
    public final String name, surname, phone, inn;

    public GuarantUser(String name, String surname, String phone, String inn) {
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.inn = inn;
    }


    /**
     * Used by GuarantCard.DEFAULT, so changing it also changes the default card's user.
     */
    public static final GuarantUser DEFAULT = new GuarantUser("", "", "", "");

    public static final JsonAdapter<GuarantUser> JSON_ADAPTER = new JsonAdapter<GuarantUser>() {
        public static final String K_NAME = "name";
        public static final String K_SURNAME = "surname";
        public static final String K_PHONE = "phone";
        public static final String K_INN = "inn";

        @Override
        public GuarantUser read(JsonInput in) throws IOException {
            // Each field defaults to null, so an object missing a key produces a user with that
            // field null rather than an error.
            String name = null, surname = null, phone = null, inn = null;
            in.beginObject();
            // Keys may arrive in any order, a repeated key keeps its last value, and any other key
            // is skipped so that the reader stays on the next name.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_SURNAME:
                        surname = in.nextString();
                        break;
                    case K_PHONE:
                        phone = in.nextString();
                        break;
                    case K_INN:
                        inn = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new GuarantUser(name, surname, phone, inn);
        }

        @Override
        public void write(JsonOutput out, GuarantUser obj) throws IOException {
            // Writes all four keys each time in fixed order; GuarantCard relies on this producing
            // a single JSON object as its first array element.
            out.beginObject();
            out.name(K_NAME).value(obj.name);
            out.name(K_SURNAME).value(obj.surname);
            out.name(K_PHONE).value(obj.phone);
            out.name(K_INN).value(obj.inn);
            out.endObject();
        }
    };

}
