/*
 * Immutable value object for one order, read from JSON and written back to JSON by JSON_ADAPTER.
 * read walks the object's members in any order, keeps the nine known ones and skips the rest.
 * write emits all nine in a fixed order. The nested address goes through Address.JSON_ADAPTER in
 * both directions. getOrderStatus turns the status code string into a display label through
 * Api.getString.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

/**
 * One order of the signed-in user, as listed by the "my orders" screen. Every field is a String,
 * amounts included; address is the nested billing ("who pays") address. Any key missing from the
 * JSON leaves its field null.
 */
public class MyOrder {
    public final String id;
    public final String createdonutc;
    public final String ordertotal;
    public final String ordertax;
    public final String shippingmethod;
    public final String paymentmethodsystemname;
    public final String shippingaddressid;
    /**
     * Kept as the server's code string, for example "20", which getOrderStatus matches.
     */
    public final String orderstatusid;
    /**
     * This is null when the JSON had no address member.
     */
    public final Address address;

    public MyOrder(String id, String createdonutc, String ordertotal, String ordertax,
                   String shippingmethod, String paymentmethodsystemname, String shippingaddressid,
                   String orderstatusid, Address address) {
        this.id = id;
        this.createdonutc = createdonutc;
        this.ordertotal = ordertotal;
        this.ordertax = ordertax;
        this.shippingmethod = shippingmethod;
        this.paymentmethodsystemname = paymentmethodsystemname;
        this.shippingaddressid = shippingaddressid;
        this.orderstatusid = orderstatusid;
        this.address = address;
    }

    /**
     * Maps the orderstatusid codes "10", "20", "30" and "40" to localized labels, and any other
     * code to the unknown label. Like CreditOrder, this must not be called on an order read
     * without an orderstatusid.
     */
    public String getOrderStatus() {
        // A switch on a String calls hashCode first, so a null orderstatusid throws
        // NullPointerException before any case or default is reached.
        switch (orderstatusid) {
            case "10":
                return Api.getString(R.string.status_wait);
            case "20":
                return Api.getString(R.string.status_processing);
            case "30":
                return Api.getString(R.string.status_completed);
            case "40":
                return Api.getString(R.string.status_canceled);
            default:
                // Any other code, for example "50" or "", gets the unknown label.
                return Api.getString(R.string.unknown);
        }
    }

    /**
     * These constants are the JSON member names for both read and write, so an order written into
     * a Parcel (ArgOrderInfo) reads back the same.
     */
    public static final JsonAdapter<MyOrder> JSON_ADAPTER = new JsonAdapter<MyOrder>() {
        public static final String K_ID = "id";
        public static final String K_CREATEDONUTC = "createdonutc";
        public static final String K_ORDERTOTAL = "ordertotal";
        public static final String K_ORDERTAX = "ordertax";
        public static final String K_SHIPPINGMETHOD = "shippingmethod";
        public static final String K_PAYMENTMETHODSYSTEMNAME = "paymentmethodsystemname";
        public static final String K_SHIPPINGADDRESSID = "shippingaddressid";
        public static final String K_ORDERSTATUSID = "orderstatusid";
        public static final String K_ADDRESS = "address";

        @Override
        public MyOrder read(JsonInput in) throws IOException {
            String id, createdonutc, ordertotal, ordertax, shippingmethod, paymentmethodsystemname, shippingaddressid, orderstatusid;
            // Everything starts as null, so a key missing from the JSON yields a null field.
            id = createdonutc = ordertotal = ordertax = shippingmethod = paymentmethodsystemname = shippingaddressid = orderstatusid = null;
            Address address = null;
            in.beginObject();
            // Members are matched by name, so their order in the input does not matter. A repeated
            // key keeps its last value.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_CREATEDONUTC:
                        createdonutc = in.nextString();
                        break;
                    case K_ORDERTOTAL:
                        ordertotal = in.nextString();
                        break;
                    case K_ORDERTAX:
                        ordertax = in.nextString();
                        break;
                    case K_SHIPPINGMETHOD:
                        shippingmethod = in.nextString();
                        break;
                    case K_PAYMENTMETHODSYSTEMNAME:
                        paymentmethodsystemname = in.nextString();
                        break;
                    case K_SHIPPINGADDRESSID:
                        shippingaddressid = in.nextString();
                        break;
                    case K_ORDERSTATUSID:
                        orderstatusid = in.nextString();
                        break;
                    case K_ADDRESS:
                        address = in.nextObject(Address.JSON_ADAPTER);
                        break;
                    default:
                        // skipValue consumes the unknown member's value, so the next nextName
                        // reads the following name.
                        in.skipValue();
                        break;
                }
            }
            // Closes the object opened by beginObject, leaving the reader after this order for a
            // caller reading an array of orders.
            in.endObject();
            return new MyOrder(id, createdonutc, ordertotal, ordertax, shippingmethod,
                    paymentmethodsystemname, shippingaddressid, orderstatusid, address);
        }

        @Override
        public void write(JsonOutput out, MyOrder obj) throws IOException {
            out.beginObject();
            out.name(K_ID).value(obj.id);
            out.name(K_CREATEDONUTC).value(obj.createdonutc);
            out.name(K_ORDERTOTAL).value(obj.ordertotal);
            out.name(K_ORDERTAX).value(obj.ordertax);
            out.name(K_SHIPPINGMETHOD).value(obj.shippingmethod);
            out.name(K_PAYMENTMETHODSYSTEMNAME).value(obj.paymentmethodsystemname);
            out.name(K_SHIPPINGADDRESSID).value(obj.shippingaddressid);
            out.name(K_ORDERSTATUSID).value(obj.orderstatusid);
            // The address is written through its own adapter, which matches the nextObject call in
            // read.
            out.name(K_ADDRESS).value(obj.address, Address.JSON_ADAPTER);
            out.endObject();
        }
    };
}
