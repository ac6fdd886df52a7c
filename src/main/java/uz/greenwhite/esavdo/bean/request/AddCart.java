/*
 * Serializes an add-to-cart request into a JSON object; reading is not supported and throws.
 * Callers build an AddCart with the product id, cart type and count as strings, and JSON_ADAPTER
 * writes them after two fixed header pairs and an action code of "5".
 */
package uz.greenwhite.esavdo.bean.request;

import java.io.IOException;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class AddCart {

    public static final JsonAdapter<AddCart> JSON_ADAPTER = new JsonAdapter<AddCart>() {
        @Override
        public AddCart read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, AddCart cart) throws IOException {
            out.beginObject();

            // The same two fixed name/value pairs also open the Login and Register adapter
            // objects.
            out.name("73eb65ec486bd1ac4afd696002089508").value("88f0f5300adf1a72d2e1fcfb7ed7fa01");
            out.name("1a0c96ff8c269c287f7388333e430336").value("11a54707b0f52afebe20afa0e60c5d8e");
            out.name("action").value("5");

            out.name("product_id").value(cart.productId);
            out.name("cart_type").value(cart.cartType);
            out.name("count").value(cart.count);

            // attribute is always sent as an empty string; no field feeds it.
            out.name("attribute").value("");

            out.endObject();
        }
    };

    public final String productId, cartType, count;

    public AddCart(String productId, String cartType, String count) {
        this.productId = productId;
        this.cartType = cartType;
        this.count = count;
    }

}
