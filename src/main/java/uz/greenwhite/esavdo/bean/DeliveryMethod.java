/*
 * Holds a delivery option as an id and a name and converts it to and from a JSON object with two
 * keys through JSON_ADAPTER. DEFAULT provides a ready instance whose fields are both empty
 * strings.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class DeliveryMethod {
    public final String id;
    public final String name;

    public DeliveryMethod(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Shared instance with empty id and name, usable where a DeliveryMethod is required before a
     * real one is chosen.
     */
    public static final DeliveryMethod DEFAULT = new DeliveryMethod("", "");

    public static final JsonAdapter<DeliveryMethod> JSON_ADAPTER = new JsonAdapter<DeliveryMethod>() {
        public static final String K_ID = "id";
        public static final String K_NAME = "name";

        @Override
        public DeliveryMethod read(JsonInput in) throws IOException {
            String id, name;
            id = name = null;
            in.beginObject();
            // Reads keys in any order, leaves a missing key as null, skips unknown keys, and lets
            // a repeated key overwrite the earlier value.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_NAME:
                        name = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new DeliveryMethod(id, name);
        }

        @Override
        public void write(JsonOutput out, DeliveryMethod obj) throws IOException {
            out.beginObject();
            out.name(K_ID).value(obj.id);
            out.name(K_NAME).value(obj.name);
            out.endObject();
        }
    };
}
