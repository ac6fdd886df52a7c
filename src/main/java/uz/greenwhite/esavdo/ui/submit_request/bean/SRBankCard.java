/*
 * Holds one bank card's number, expiry month and year plus two token strings as immutable fields,
 * and turns them into and back from a JSON object with one-letter keys through JSON_ADAPTER. read
 * and write share the same key constants, so a card that is written reads back into the same field
 * values.
 */
package uz.greenwhite.esavdo.ui.submit_request.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

public class SRBankCard {
    public final static JsonAdapter<SRBankCard> JSON_ADAPTER = new JsonAdapter<SRBankCard>() {

        @Override
        public SRBankCard read(JsonInput in) throws IOException {
            // Reads one object. Any key that is absent leaves its local value null, so an empty
            // object {} yields a card whose number, month and year are all null.
            in.beginObject();
            String cardNumber = null;
            String cardMonth = null;
            String cardYear = null;
            String token = null;
            String token2 = null;
            // Keys may arrive in any order, and a repeated key overwrites the earlier value.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_A:
                        cardNumber = in.nextString();
                        break;
                    case K_B:
                        cardMonth = in.nextString();
                        break;
                    case K_C:
                        cardYear = in.nextString();
                        break;
                    case K_D:
                        token = in.nextString();
                        break;
                    case K_E:
                        token2 = in.nextString();
                        break;
                    default:
                        // Unknown keys are skipped, so newer JSON with extra fields still reads.
                        in.skipValue();
                }
            }
            in.endObject();
            return new SRBankCard(cardNumber, cardMonth, cardYear, token, token2);
        }

        @Override
        public void write(JsonOutput out, SRBankCard value) throws IOException {
            out.beginObject();
            // All five keys are written every time, in order a to e, including null values.
            out.name(K_A).value(value.cardNumber);
            out.name(K_B).value(value.cardMonth);
            out.name(K_C).value(value.cardYear);
            out.name(K_D).value(value.token);
            out.name(K_E).value(value.token2);
            out.endObject();
        }

        // Both directions use these key names, so renaming one makes JSON written earlier
        // unreadable.
        private final static String K_A = "a";
        private final static String K_B = "b";
        private final static String K_C = "c";
        private final static String K_D = "d";
        private final static String K_E = "e";
    };

    public final String cardNumber, cardMonth, cardYear, token, token2;

    public SRBankCard(String cardNumber, String cardMonth, String cardYear, String token, String token2) {
        this.cardNumber = cardNumber;
        this.cardMonth = cardMonth;
        this.cardYear = cardYear;
        // Only the two token fields pass through Util.nvl; number, month and year are stored
        // exactly as given.
        this.token = Util.nvl(token);
        this.token2 = Util.nvl(token2);
    }
}
