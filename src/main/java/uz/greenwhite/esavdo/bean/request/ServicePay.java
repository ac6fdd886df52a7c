/*
 * Holds one name/value pair and converts it both ways as a JSON object with "name" and "value"
 * keys.
 */
package uz.greenwhite.esavdo.bean.request;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ServicePay {

    public static final JsonAdapter<ServicePay> JSON_ADAPTER = new JsonAdapter<ServicePay>() {
        // These are compile-time constants, so they are allowed in the anonymous class. read and
        // write share them, which keeps the two in step.
        public static final String K_NAME = "name";
        public static final String K_VALUE = "value";

        @Override
        public ServicePay read(JsonInput in) throws IOException {
            String name = null;
            String value = null;
            in.beginObject();

            while (in.hasNext()) {
                // Unknown names are skipped. A missing key leaves its field null, and a repeated
                // key keeps its last value, so {"value":"7"} reads as name null and value "7".
                switch (in.nextName()) {
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_VALUE:
                        value = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }

            in.endObject();
            return new ServicePay(name, value);
        }

        @Override
        public void write(JsonOutput out, ServicePay s) throws IOException {
            out.beginObject();

            out.name(K_NAME).value(s.name);
            out.name(K_VALUE).value(s.value);

            out.endObject();
        }
    };


    public final String name, value;

    public ServicePay(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
