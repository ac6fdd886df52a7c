/*
 * Immutable record of one payment entry whose fields are all kept as the strings received, with a
 * JSON adapter for a flat object of six fixed keys. read accepts keys in any order, skips unknown
 * keys and leaves missing ones null; write emits all six keys so a read-then-write keeps every
 * field. No field is parsed or checked, so callers convert sums and dates themselves.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class COPayment {

    /**
     * read expects the reader at the start of an object and consumes it through its closing brace.
     */
    public static final JsonAdapter<COPayment> JSON_ADAPTER = new JsonAdapter<COPayment>() {

        public static final String K_ID = "id";
        public static final String K_CREDITITEMID = "credititemid";
        public static final String K_PAYMENTPERIOD = "paymentperiod";
        public static final String K_DEADLINE = "deadline";
        public static final String K_PAYMENTSUM = "paymentsum";
        public static final String K_SUM = "sum";

        @Override
        public COPayment read( JsonInput in ) throws IOException {
            in.beginObject();
            String id = null;
            String credititemid = null;
            String paymentperiod = null;
            String deadline = null;
            String paymentsum = null;
            String sum = null;

            // If a key appears twice, the later value wins.
            while( in.hasNext() ) {
                switch( in.nextName() ) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_CREDITITEMID:
                        credititemid = in.nextString();
                        break;
                    case K_PAYMENTPERIOD:
                        paymentperiod = in.nextString();
                        break;
                    case K_DEADLINE:
                        deadline = in.nextString();
                        break;
                    case K_PAYMENTSUM:
                        paymentsum = in.nextString();
                        break;
                    case K_SUM:
                        sum = in.nextString();
                        break;
                    default:
                        // Consuming unknown values keeps the next nextName call aligned on a name.
                        in.skipValue();
                }
            }
            in.endObject();
            return new COPayment( id, credititemid, paymentperiod, deadline, paymentsum, sum );
        }

        @Override
        public void write( JsonOutput out, COPayment value ) throws IOException {
            out.beginObject();

            // Fields are written even when null, in a fixed order.
            out.name( K_ID ).value( value.id );
            out.name( K_CREDITITEMID ).value( value.credititemid );
            out.name( K_PAYMENTPERIOD ).value( value.paymentperiod );
            out.name( K_DEADLINE ).value( value.deadline );
            out.name( K_PAYMENTSUM ).value( value.paymentsum );
            out.name( K_SUM ).value( value.sum );

            out.endObject();
        }
    };

    /**
     * Every field is a raw string; sums and the deadline are not parsed here.
     */
    public final String id;
    public final String credititemid;
    public final String paymentperiod;
    public final String deadline;
    public final String paymentsum;
    public final String sum;

    /**
     * Values are stored exactly as passed, with no null replacement.
     */
    public COPayment( String id, String credititemid, String paymentperiod, String deadline, String paymentsum, String sum ) {
        this.id = id;
        this.credititemid = credititemid;
        this.paymentperiod = paymentperiod;
        this.deadline = deadline;
        this.paymentsum = paymentsum;
        this.sum = sum;
    }
}
