/*
 * Holds shared JSON pieces for requests and responses: a nested company object with a fixed id and
 * key, and a reader that turns a flat response object into a map of strings. The private
 * constructor means DEFAULT is the only instance, and it exists only to be passed to
 * JSON_ADAPTER_COMPANY, which ignores it and writes the constants.
 */
package uz.greenwhite.esavdo.bean.request;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

public final class ESavdoJson {

    private ESavdoJson() {
    }

    public static final ESavdoJson DEFAULT = new ESavdoJson();

    public static final String COMPANY_ID = "Esavdo";
    public static final String COMPANY_KEY = "12345";

    /**
     * Register and ValidateSms embed this object under the name "company".
     */
    public static JsonAdapter<ESavdoJson> JSON_ADAPTER_COMPANY = new JsonAdapter<ESavdoJson>() {
        @Override
        public ESavdoJson read(JsonInput in) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, ESavdoJson e) throws IOException {
            out.beginObject();
            out.name("companyId").value(COMPANY_ID);
            out.name("companyKey").value(COMPANY_KEY);
            out.endObject();
        }
    };

    /**
     * Only values that are non-empty after Util.nvl are kept, and a later duplicate name replaces
     * the earlier value.
     */
    public static final JsonAdapter<Map<String, String>> JSON_ADAPTER_RESULT = new JsonAdapter<Map<String, String>>() {
        @Override
        public Map<String, String> read(JsonInput in) throws IOException {
            Map<String, String> result = new HashMap<>();

            in.beginObject();
            while (in.hasNext()) {
                String k = in.nextName();
                try {
                    String v = Util.nvl(in.nextString());
                    if (!TextUtils.isEmpty(v)) {
                        result.put(k, v);
                    }
                } catch (Exception e) {
                    in.skipValue();
                }
            }
            in.endObject();

            return result;
        }

        @Override
        public void write(JsonOutput out, Map<String, String> result) throws IOException {
            throw AppError.Unsupported();
        }
    };
}
