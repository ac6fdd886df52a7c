/*
 * Represents a product in an order with id, name, price and image, all as strings, and converts it
 * to and from a four-key JSON object. getPrice builds display text from the raw price using
 * Api.moneyFormat and a localized currency word. The adapter reads keys in any order, skips
 * unknown ones and writes all four back.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class OrderProduct {
    public final String id;
    public final String name;
    public final String price;
    public final String image;

    public OrderProduct(String id, String name, String price, String image) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.image = image;
    }

    /**
     * Builds the label as formatted price, one space, then the R.string.sum text; for price
     * "15000" the result is Api.moneyFormat("15000") followed by " " and that string. How a null
     * or non-numeric price is handled depends on Api.moneyFormat.
     */
    public String getPrice() {
        return Api.moneyFormat(price) + " " + Api.getString(R.string.sum);
    }

    public static final JsonAdapter<OrderProduct> JSON_ADAPTER = new JsonAdapter<OrderProduct>() {
        public static final String K_ID = "id";
        public static final String K_NAME = "name";
        public static final String K_PRICE = "price";
        // Lower-case suffix differs from the other constants, but the wire key is still "image".
        public static final String K_image = "image";


        @Override
        public OrderProduct read(JsonInput in) throws IOException {
            String id, name, price, image;
            // Missing keys leave their field null; a duplicate key keeps its last value.
            id = name = price = image = null;
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_PRICE:
                        price = in.nextString();
                        break;
                    case K_image:
                        image = in.nextString();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new OrderProduct(id, name, price, image);
        }

        @Override
        public void write(JsonOutput out, OrderProduct obj) throws IOException {
            // Writes all four keys in fixed order, so read restores the same values from this
            // output.
            out.beginObject();
            out.name(K_ID).value(obj.id);
            out.name(K_NAME).value(obj.name);
            out.name(K_PRICE).value(obj.price);
            out.name(K_image).value(obj.image);
            out.endObject();
        }
    };
}
