/*
 * Describes a shipping method by display name, system name and message, and maps it to and from a
 * JSON object with three keys. KEY_ADAPTER keys methods by the trimmed system name, so lookups
 * ignore surrounding whitespace.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ShipingMethod {
    public static final MyMapper<ShipingMethod, String> KEY_ADAPTER = new MyMapper<ShipingMethod, String>() {
        @Override
        public String apply(ShipingMethod method) {
            // Trimming makes " courier " and "courier" the same key. systemName must not be null
            // here, or the call to trim throws NullPointerException.
            return method.systemName.trim();
        }
    };
    public static final JsonAdapter<ShipingMethod> JSON_ADAPTER = new JsonAdapter<ShipingMethod>() {
        public static final String K_NAME = "name";
        // The JSON key is the camel-case "systemName", matched case-sensitively, so a "systemname"
        // key in the input is skipped.
        public static final String K_SYSTEMNAME = "systemName";
        public static final String K_MESSAGE = "message";

        @Override
        public ShipingMethod read(final JsonInput input) throws IOException {
            input.beginObject();
            String name = null;
            String systemName = null;
            String message = null;
            while (input.hasNext()) {
                switch (input.nextName()) {
                    case K_NAME:
                        name = input.nextString();
                        break;
                    case K_SYSTEMNAME:
                        systemName = input.nextString();
                        break;
                    case K_MESSAGE:
                        message = input.nextString();
                        break;
                    default:
                        input.skipValue();
                        break;
                }
            }
            input.endObject();
            // Keys absent from the JSON leave their field null; for systemName, that makes
            // KEY_ADAPTER fail later.
            return new ShipingMethod(name, systemName, message);
        }

        @Override
        public void write(final JsonOutput output, final ShipingMethod shipingMethod) throws IOException {
            // Writes systemName without trimming, so the stored value keeps any whitespace that
            // KEY_ADAPTER strips.
            output.beginObject();
            output.name(K_NAME).value(shipingMethod.name);
            output.name(K_SYSTEMNAME).value(shipingMethod.systemName);
            output.name(K_MESSAGE).value(shipingMethod.message);
            output.endObject();
        }
    };

    public final String name;
    public final String systemName;
    public final String message;

    public ShipingMethod(final String name, final String systemName, final String message) {
        this.name = name;
        this.systemName = systemName;
        this.message = message;
    }
}
