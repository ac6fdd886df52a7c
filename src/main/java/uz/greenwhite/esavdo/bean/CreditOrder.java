/*
 * Models one credit purchase as sixteen immutable strings and converts it to and from a JSON
 * object through JSON_ADAPTER. The reader fills the fields from named keys in any order, and the
 * writer emits the same sixteen keys, so a written object reads back into an equal set of fields.
 * getOrderStatus turns the numeric credit status code into a localized label through
 * Api.getString. Amounts, counts and times are kept as the strings received and are not parsed
 * here.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

/**
 * Every field is a String, including quantity, costs, period count and payments, so any arithmetic
 * or formatting must parse them at the point of use.
 */
public class CreditOrder {
    public final String id;
    public final String customername;
    public final String prepaymentstatusid;
    public final String ordercurtime;
    public final String creditstatusid;
    public final String shippingaddressid;
    public final String quantity;
    public final String originalproductcost;
    public final String productcostwithservice;
    public final String totalproductcost;
    public final String totalproductcostwithservice;
    public final String periodcount;
    public final String prepayment;
    public final String montlypayment;
    public final String productname;
    public final String credititemid;

    /**
     * Parameter order must match the call in JSON_ADAPTER.read; because all sixteen parameters are
     * Strings, swapping two still compiles and silently puts values in the wrong fields.
     */
    public CreditOrder(String id, String customername, String prepaymentstatusid,
                       String ordercurtime, String creditstatusid, String shippingaddressid,
                       String quantity, String originalproductcost,
                       String productcostwithservice, String totalproductcost,
                       String totalproductcostwithservice, String periodcount,
                       String prepayment, String montlypayment, String productname,
                       String credititemid) {
        this.id = id;
        this.customername = customername;
        this.prepaymentstatusid = prepaymentstatusid;
        this.ordercurtime = ordercurtime;
        this.creditstatusid = creditstatusid;
        this.shippingaddressid = shippingaddressid;
        this.quantity = quantity;
        this.originalproductcost = originalproductcost;
        this.productcostwithservice = productcostwithservice;
        this.totalproductcost = totalproductcost;
        this.totalproductcostwithservice = totalproductcostwithservice;
        this.periodcount = periodcount;
        this.prepayment = prepayment;
        this.montlypayment = montlypayment;
        this.productname = productname;
        this.credititemid = credititemid;
    }

    /**
     * Maps creditstatusid to a display label, for example "20" gives the status_processing text
     * and "50" falls to the unknown text; the codes are compared as exact strings, so "020" or "
     * 20" also give unknown.
     */
    public String getOrderStatus() {
        // A Java switch on a String throws NullPointerException for null, so creditstatusid must
        // be set; read leaves it null when the creditstatusid key is absent from the JSON.
        switch (creditstatusid) {
            case "10":
                return Api.getString(R.string.status_wait);
            case "20":
                return Api.getString(R.string.status_processing);
            case "30":
                return Api.getString(R.string.status_completed);
            case "40":
                return Api.getString(R.string.status_canceled);
            default:
                return Api.getString(R.string.unknown);
        }
    }


    /**
     * Shared, stateless adapter; the K_ constants are the wire names used by both read and write,
     * so renaming one changes the JSON format in both directions at once.
     */
    public static final JsonAdapter<CreditOrder> JSON_ADAPTER = new JsonAdapter<CreditOrder>() {
        public static final String K_ID = "id";
        public static final String K_CUSTOMERNAME = "customername";
        public static final String K_PREPAYMENTSTATUSID = "prepaymentstatusid";
        public static final String K_ORDERCURTIME = "ordercurtime";
        public static final String K_CREDITSTATUSID = "creditstatusid";
        public static final String K_SHIPPINGADDRESSID = "shippingaddressid";
        public static final String K_QUANTITY = "quantity";
        public static final String K_ORIGINALPRODUCTCOST = "originalproductcost";
        public static final String K_PRODUCTCOSTWITHSERVICE = "productcostwithservice";
        public static final String K_TOTALPRODUCTCOST = "totalproductcost";
        public static final String K_TOTALPRODUCTCOSTWITHSERVICE = "totalproductcostwithservice";
        public static final String K_PERIODCOUNT = "periodcount";
        public static final String K_PREPAYMENT = "prepayment";
        public static final String K_MONTLYPAYMENT = "montlypayment";
        public static final String K_PRODUCTNAME = "productname";
        public static final String K_CREDITITEMID = "credititemid";

        @Override
        public CreditOrder read(JsonInput in) throws IOException {
            String id, customername, prepaymentstatusid, ordercurtime, creditstatusid, shippingaddressid, quantity, originalproductcost, productcostwithservice,
                    totalproductcost, totalproductcostwithservice, periodcount, prepayment, montlypayment, productname, credititemid;
            // Every local starts as null so that a key missing from the input reaches the
            // constructor as null rather than failing.
            id = customername = prepaymentstatusid = ordercurtime = creditstatusid = shippingaddressid = quantity = originalproductcost = productcostwithservice =
                    totalproductcost = totalproductcostwithservice = periodcount = prepayment = montlypayment = productname = credititemid = null;
            in.beginObject();
            // Keys are handled in whatever order they arrive; if a key appears twice, the later
            // value overwrites the earlier one.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_CUSTOMERNAME:
                        customername = in.nextString();
                        break;
                    case K_PREPAYMENTSTATUSID:
                        prepaymentstatusid = in.nextString();
                        break;
                    case K_ORDERCURTIME:
                        ordercurtime = in.nextString();
                        break;
                    case K_CREDITSTATUSID:
                        creditstatusid = in.nextString();
                        break;
                    case K_SHIPPINGADDRESSID:
                        shippingaddressid = in.nextString();
                        break;
                    case K_QUANTITY:
                        quantity = in.nextString();
                        break;
                    case K_ORIGINALPRODUCTCOST:
                        originalproductcost = in.nextString();
                        break;
                    case K_PRODUCTCOSTWITHSERVICE:
                        productcostwithservice = in.nextString();
                        break;
                    case K_TOTALPRODUCTCOST:
                        totalproductcost = in.nextString();
                        break;
                    case K_TOTALPRODUCTCOSTWITHSERVICE:
                        totalproductcostwithservice = in.nextString();
                        break;
                    case K_PERIODCOUNT:
                        periodcount = in.nextString();
                        break;
                    case K_PREPAYMENT:
                        prepayment = in.nextString();
                        break;
                    case K_MONTLYPAYMENT:
                        montlypayment = in.nextString();
                        break;
                    case K_PRODUCTNAME:
                        productname = in.nextString();
                        break;
                    case K_CREDITITEMID:
                        credititemid = in.nextString();
                        break;
                    // Unknown keys are consumed with skipValue so that the reader stays positioned
                    // on the next name and extra server fields do not break parsing.
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            // The object is built only after endObject, so a truncated or malformed object throws
            // IOException instead of returning a partial CreditOrder.
            return new CreditOrder(id, customername, prepaymentstatusid, ordercurtime, creditstatusid, shippingaddressid, quantity, originalproductcost,
                    productcostwithservice, totalproductcost, totalproductcostwithservice, periodcount, prepayment, montlypayment, productname, credititemid);
        }

        @Override
        public void write(JsonOutput out, CreditOrder obj) throws IOException {
            // Writes all sixteen keys in declaration order each time, including fields that are
            // null, so the output shape does not depend on which values are present.
            out.beginObject();
            out.name(K_ID).value(obj.id);
            out.name(K_CUSTOMERNAME).value(obj.customername);
            out.name(K_PREPAYMENTSTATUSID).value(obj.prepaymentstatusid);
            out.name(K_ORDERCURTIME).value(obj.ordercurtime);
            out.name(K_CREDITSTATUSID).value(obj.creditstatusid);
            out.name(K_SHIPPINGADDRESSID).value(obj.shippingaddressid);
            out.name(K_QUANTITY).value(obj.quantity);
            out.name(K_ORIGINALPRODUCTCOST).value(obj.originalproductcost);
            out.name(K_PRODUCTCOSTWITHSERVICE).value(obj.productcostwithservice);
            out.name(K_TOTALPRODUCTCOST).value(obj.totalproductcost);
            out.name(K_TOTALPRODUCTCOSTWITHSERVICE).value(obj.totalproductcostwithservice);
            out.name(K_PERIODCOUNT).value(obj.periodcount);
            out.name(K_PREPAYMENT).value(obj.prepayment);
            out.name(K_MONTLYPAYMENT).value(obj.montlypayment);
            out.name(K_PRODUCTNAME).value(obj.productname);
            out.name(K_CREDITITEMID).value(obj.credititemid);
            out.endObject();
        }
    };
}
