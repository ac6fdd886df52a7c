/*
 * Holds a user's profile and credentials and serializes them as a compact JSON object keyed by
 * single characters. read matches one-character names through nextNameChar, and write emits the
 * same characters, so stored data round-trips only while these letters stay unchanged. There are
 * two constructors: the full one, and a shorter one that fills bonus and vipCard with empty
 * strings.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

public class User {
    public static final JsonAdapter<User> JSON_ADAPTER = new JsonAdapter<User>() {
        // Single-character keys keep the stored JSON short. Each letter must stay unique among the
        // handled keys, since the switch would not compile with duplicate case labels.
        public static final char K_FIRST_NAME = 'f';
        public static final char K_LAST_NAME = 'l';
        public static final char K_PHONE = 't';
        public static final char K_PASSWORD = 'p';
        public static final char K_BONUS = 'b';
        public static final char K_VIP_CARD = 'v';
        public static final char K_AUTH_TOKEN = 'a';
        public static final char K_ID = 'i';

        @Override
        public User read(final JsonInput input) throws IOException {
            input.beginObject();
            String firstName = null;
            String lastName = null;
            String phone = null;
            String password = null;
            String bonus = null;
            String vipCard = null;
            String authToken = null;
            while (input.hasNext()) {
                // Any key whose character is not one of the handled cases is skipped, and a
                // repeated key keeps its last value.
                switch (input.nextNameChar()) {
                    case K_FIRST_NAME:
                        firstName = input.nextString();
                        break;
                    case K_LAST_NAME:
                        lastName = input.nextString();
                        break;
                    case K_PHONE:
                        phone = input.nextString();
                        break;
                    case K_PASSWORD:
                        password = input.nextString();
                        break;
                    case K_BONUS:
                        bonus = input.nextString();
                        break;
                    case K_VIP_CARD:
                        vipCard = input.nextString();
                        break;
                    case K_AUTH_TOKEN:
                        authToken = input.nextString();
                        break;
                    default:
                        input.skipValue();
                        break;
                }
            }
            input.endObject();
            // Values missing from the JSON arrive here as null. The constructor decides which of
            // them are passed through Util.nvl.
            return new User(firstName, lastName, phone, password, bonus, vipCard, authToken);
        }

        @Override
        public void write(final JsonOutput output, final User user) throws IOException {
            output.beginObject();
            output.name(K_FIRST_NAME).value(user.firstName);
            output.name(K_LAST_NAME).value(user.lastName);
            output.name(K_PHONE).value(user.phone);
            output.name(K_PASSWORD).value(user.password);
            output.name(K_BONUS).value(user.bonus);
            output.name(K_VIP_CARD).value(user.vipCard);
            output.name(K_AUTH_TOKEN).value(user.authToken);
            output.endObject();
        }
    };

    public final String firstName;
    public final String lastName;
    public final String phone;
    public final String password;
    public final String bonus;
    public final String vipCard;
    public final String authToken;

    public User(final String firstName, final String lastName, final String phone, final String password,
                final String bonus, final String vipCard, final String authToken) {
        // firstName, lastName and authToken are passed through Util.nvl. phone, password, bonus
        // and vipCard are stored exactly as given, including null.
        this.firstName = Util.nvl(firstName);
        this.lastName = Util.nvl(lastName);
        this.phone = phone;
        this.password = password;
        this.bonus = bonus;
        this.vipCard = vipCard;
        this.authToken = Util.nvl(authToken);
    }

    public User(final String firstName, final String lastName, final String phone, final String password,
                final String authToken) {
        // Delegates with empty strings for bonus and vipCard. For example, new User("A", "B",
        // phone, pwd, token) yields bonus "" and vipCard "".
        this(firstName, lastName, phone, password, "", "", authToken);
    }
}
