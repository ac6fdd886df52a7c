/*
 * Pairs a GuarantUser with card number, month, year and two tokens, and serializes them as a
 * fixed-order JSON array rather than a keyed object. Because the array has no keys, read and write
 * must list the six elements in the same order. Both tokens pass through Util.nvl in the
 * constructor, unlike the other fields.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

public class GuarantCard {
    public final GuarantUser user;
    public final String cardNumber, cardMonth, cardYear, token, token2;

    public GuarantCard(GuarantUser user, String cardNumber, String cardMonth, String cardYear, String token, String token2) {
        this.user = user;
        this.cardNumber = cardNumber;
        this.cardMonth = cardMonth;
        this.cardYear = cardYear;
        // Only the two tokens pass through Util.nvl; the user and card fields are stored as given.
        this.token = Util.nvl(token);
        this.token2 = Util.nvl(token2);
    }

    /**
     * Built from GuarantUser.DEFAULT and empty strings, giving a complete instance with no card
     * data.
     */
    public static final GuarantCard DEFAULT = new GuarantCard(GuarantUser.DEFAULT, "", "", "", "", "");

    public static final JsonAdapter<GuarantCard> JSON_ADAPTER = new JsonAdapter<GuarantCard>() {
        @Override
        public GuarantCard read(JsonInput in) throws IOException {
            // Elements are read by position: user object, number, month, year, token, token2; an
            // array with fewer elements or a different order does not map correctly.
            in.beginArray();
            final GuarantUser user = in.nextObject(GuarantUser.JSON_ADAPTER);
            final String cardNumber = in.nextString();
            final String cardMonth = in.nextString();
            final String cardYear = in.nextString();
            final String token = in.nextString();
            final String token2 = in.nextString();
            in.endArray();
            return new GuarantCard(user, cardNumber, cardMonth, cardYear, token, token2);
        }

        @Override
        public void write(JsonOutput out, GuarantCard obj) throws IOException {
            // Writes the same six elements in the same order as read expects, so a written card
            // reads back into the same positions.
            out.beginArray();
            out.value(obj.user, GuarantUser.JSON_ADAPTER);
            out.value(obj.cardNumber);
            out.value(obj.cardMonth);
            out.value(obj.cardYear);
            out.value(obj.token);
            out.value(obj.token2);
            out.endArray();
        }
    };


}
