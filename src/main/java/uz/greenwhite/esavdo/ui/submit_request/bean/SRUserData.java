/*
 * Carries one order's product name, address, seller name, phone, price and count, all held as
 * strings, and maps them to and from a JSON object keyed "a" through "f" via JSON_ADAPTER. Price
 * and count stay text, so any numeric parsing is left to the code that reads them. read and write
 * use the same key constants, so a written record reads back with the same values.
 */
package uz.greenwhite.esavdo.ui.submit_request.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class SRUserData {
    public final static JsonAdapter<SRUserData> JSON_ADAPTER = new JsonAdapter<SRUserData>() {
        @Override
        public SRUserData read(JsonInput in) throws IOException {
            in.beginObject();
            String productName = null;
            String address = null;
            String sellerName = null;
            String phone = null;
            String price = null;
            String count = null;
            // Loops over every key in the object. Keys other than a to f are skipped, and missing
            // keys leave their fields null.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_A:
                        productName = in.nextString();
                        break;
                    case K_B:
                        address = in.nextString();
                        break;
                    case K_C:
                        sellerName = in.nextString();
                        break;
                    case K_D:
                        phone = in.nextString();
                        break;
                    case K_E:
                        price = in.nextString();
                        break;
                    // Each value, count included, is taken with nextString.
                    case K_F:
                        count = in.nextString();
                        break;
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            return new SRUserData(productName, address, sellerName, phone, price, count);
        }

        @Override
        public void write(JsonOutput out, SRUserData value) throws IOException {
            // All six keys are written on every call, null fields included, so the output always
            // has the same shape.
            out.beginObject();
            out.name(K_A).value(value.productName);
            out.name(K_B).value(value.address);
            out.name(K_C).value(value.sellerName);
            out.name(K_D).value(value.phone);
            out.name(K_E).value(value.price);
            out.name(K_F).value(value.count);
            out.endObject();
        }

        // These names are the stored format for both directions; changing one breaks reading data
        // written before.
        private final static String K_A = "a";
        private final static String K_B = "b";
        private final static String K_C = "c";
        private final static String K_D = "d";
        private final static String K_E = "e";
        private final static String K_F = "f";
    };

    public final String productName;
    public final String address;
    public final String sellerName;
    public final String phone;
    public final String price;
    public final String count;

    /**
     * Plain assignment with no null substitution, unlike the token fields of SRBankCard.
     */
    public SRUserData(String productName, String address, String sellerName, String phone, String price, String count) {
        this.productName = productName;
        this.address = address;
        this.sellerName = sellerName;
        this.phone = phone;
        this.price = price;
        this.count = count;
    }
}
