/*
 * Describes a payment option by display name, system name and message, all strings, with a JSON
 * adapter for a three-key object. Reading tolerates any key order and extra keys; writing emits
 * the same three keys.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class PaymentMethod {
    public final String name;
    public final String systemName;
    public final String message;

    /**
     * Fields are stored as given, with no null or empty check.
     */
    public PaymentMethod(String name, String systemName, String message) {
        this.name = name;
        this.systemName = systemName;
        this.message = message;
    }

    public static final JsonAdapter<PaymentMethod> JSON_ADAPTER = new JsonAdapter<PaymentMethod>() {
        public static final String K_NAME = "name";
        // Unlike the other keys in these beans, this wire name is camelCase, "systemName", and
        // must match exactly, since the switch compares case-sensitively.
        public static final String K_SYSTEMNAME = "systemName";
        public static final String K_MESSAGE = "message";

        @Override
        public PaymentMethod read(JsonInput in) throws IOException {
            String name, systemName, message;
            // Absent keys leave their value null; unknown keys fall to skipValue below so the
            // reader remains aligned.
            name = systemName = message = null;
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_SYSTEMNAME:
                        systemName = in.nextString();
                        break;
                    case K_MESSAGE:
                        message = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new PaymentMethod(name, systemName, message);
        }

        @Override
        public void write(JsonOutput out, PaymentMethod obj) throws IOException {
            // Writes name, systemName and message in that order, including nulls, matching the
            // keys read accepts.
            out.beginObject();
            out.name(K_NAME).value(obj.name);
            out.name(K_SYSTEMNAME).value(obj.systemName);
            out.name(K_MESSAGE).value(obj.message);
            out.endObject();
        }
    };

}
