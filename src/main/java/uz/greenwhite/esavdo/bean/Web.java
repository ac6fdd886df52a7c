/*
 * Holds a web content entry with an id, a system name, a title and a body, and converts it to and
 * from a JSON object with four keys. All values are handled as strings, and the object does not
 * change after construction.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Web {
    public static final JsonAdapter<Web> JSON_ADAPTER = new JsonAdapter<Web>() {
        public static final String K_ID = "id";
        public static final String K_SYSTEMNAME = "systemname";
        public static final String K_TITLE = "title";
        public static final String K_BODY = "body";

        @Override
        public Web read(final JsonInput input) throws IOException {
            input.beginObject();

            String id = null;
            String systemname = null;
            String title = null;
            String body = null;

            while (input.hasNext()) {
                // Keys are matched case-sensitively, so this adapter expects the lower-case
                // "systemname", unlike the camel-case key used by ShipingMethod. Unknown keys are
                // skipped, and absent ones leave their field null.
                switch (input.nextName()) {
                    case K_ID:
                        id = input.nextString();
                        break;
                    case K_SYSTEMNAME:
                        systemname = input.nextString();
                        break;
                    case K_TITLE:
                        title = input.nextString();
                        break;
                    case K_BODY:
                        body = input.nextString();
                        break;
                    default:
                        input.skipValue();
                        break;
                }
            }

            input.endObject();
            return new Web(id, systemname, title, body);
        }

        @Override
        public void write(final JsonOutput output, final Web web) throws IOException {
            // All four keys are always written, with null fields passed to value() unchanged. A
            // read followed by a write therefore keeps every known key but drops unknown ones.
            output.beginObject();
            output.name(K_ID).value(web.id);
            output.name(K_SYSTEMNAME).value(web.systemname);
            output.name(K_TITLE).value(web.title);
            output.name(K_BODY).value(web.body);
            output.endObject();
        }
    };

    public final String id;
    public final String systemname;
    public final String title;
    public final String body;

    public Web(final String id, final String systemname, final String title, final String body) {
        this.id = id;
        this.systemname = systemname;
        this.title = title;
        this.body = body;
    }
}
