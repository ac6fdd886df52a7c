/*
 * Wraps a single message string read from a JSON object's "message" key. The adapter only decodes:
 * other keys are skipped, and write throws an unsupported error, so this type can be read but not
 * written.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Message {
    public final String message;

    public Message(String message) {
        this.message = message;
    }

    public static final JsonAdapter<Message> JSON_ADAPTER = new JsonAdapter<Message>() {
        @Override
        public Message read(JsonInput in) throws IOException {
            String message = null;
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    // The key is matched as a literal here rather than a K_ constant; an object
                    // without it yields a Message whose message is null.
                    case "message":
                        message = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new Message(message);
        }

        @Override
        public void write(JsonOutput out, Message obj) throws IOException {
            // Every call fails with AppError.Unsupported, so passing a Message to any code that
            // serializes with this adapter throws.
            throw AppError.Unsupported();
        }
    };
}
