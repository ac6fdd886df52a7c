/*
 * Immutable credit offer whose fields are kept as the strings received, with a JSON adapter for a
 * flat object of nine fixed keys. As in the other beans, read accepts keys in any order, skips
 * unknown ones and leaves missing ones null, and write always emits all nine keys. Two methods
 * turn the string fields into numbers when needed: getCreditGuarantorMinAmount falls back to a
 * fixed amount when its field is empty, and canUse checks an order total against optional minimum
 * and maximum sums. An empty or null bound counts as no limit, so missing server values widen what
 * canUse accepts rather than failing.
 */
package uz.greenwhite.esavdo.bean;

import android.text.TextUtils;

import java.io.IOException;
import java.math.BigDecimal;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Credit {

    /**
     * With every field empty, canUse returns true for any total and getCreditGuarantorMinAmount
     * returns 2000000.
     */
    public static final Credit DEFAULT = new Credit( "", "", "", "", "", "", "", "", "" );

    public static final JsonAdapter<Credit> JSON_ADAPTER = new JsonAdapter<Credit>() {

        public static final String K_ID = "id";
        public static final String K_NAME = "name";
        public static final String K_PERIOD = "period";
        public static final String K_PERIODCOUNT = "periodcount";
        public static final String K_MARGINPERCENT = "marginpercent";
        public static final String K_PREPAYMENTPERCENT = "prepaymentpercent";
        public static final String K_MINORDERSUM = "minordersum";
        public static final String K_creditguarantorminamount = "creditguarantorminamount";
        public static final String K_maxordersum = "maxordersum";

        @Override
        public Credit read( JsonInput in ) throws IOException {
            in.beginObject();
            String id = null;
            String name = null;
            String period = null;
            String periodcount = null;
            String marginpercent = null;
            String prepaymentpercent = null;
            String minordersum = null;
            String creditguarantorminamount = null;
            String maxordersum = null;

            while( in.hasNext() ) {
                // Keys are matched exactly; any other key falls to the default branch.
                switch( in.nextName() ) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_PERIOD:
                        period = in.nextString();
                        break;
                    case K_PERIODCOUNT:
                        periodcount = in.nextString();
                        break;
                    case K_MARGINPERCENT:
                        marginpercent = in.nextString();
                        break;
                    case K_PREPAYMENTPERCENT:
                        prepaymentpercent = in.nextString();
                        break;
                    case K_MINORDERSUM:
                        minordersum = in.nextString();
                        break;
                    case K_creditguarantorminamount:
                        creditguarantorminamount = in.nextString();
                        break;
                    case K_maxordersum:
                        maxordersum = in.nextString();
                        break;
                    default:
                        // Skipping unknown values keeps the reader aligned on the next name.
                        in.skipValue();
                }
            }
            in.endObject();
            return new Credit( id, name, period, periodcount, marginpercent, prepaymentpercent, minordersum, creditguarantorminamount, maxordersum );
        }

        @Override
        public void write( JsonOutput out, Credit value ) throws IOException {
            out.beginObject();

            // All nine fields are written, null ones included, in a fixed order.
            out.name( K_ID ).value( value.id );
            out.name( K_NAME ).value( value.name );
            out.name( K_PERIOD ).value( value.period );
            out.name( K_PERIODCOUNT ).value( value.periodcount );
            out.name( K_MARGINPERCENT ).value( value.marginpercent );
            out.name( K_PREPAYMENTPERCENT ).value( value.prepaymentpercent );
            out.name( K_MINORDERSUM ).value( value.minordersum );
            out.name( K_creditguarantorminamount ).value( value.creditguarantorminamount );
            out.name( K_maxordersum ).value( value.maxordersum );

            out.endObject();
        }
    };

    /**
     * All values are kept as strings; only the guarantor amount and the two order sums are parsed,
     * and only on demand.
     */
    public final String id;
    public final String name;
    public final String period;
    public final String periodcount;
    public final String marginpercent;
    public final String prepaymentpercent;
    public final String minordersum;
    public final String creditguarantorminamount;
    public final String maxordersum;

    public Credit( String id, String name,
                   String period, String periodcount, String marginpercent,
                   String prepaymentpercent, String minordersum, String creditguarantorminamount, String maxordersum ) {
        this.id = id;
        this.name = name;
        this.period = period;
        this.periodcount = periodcount;
        this.marginpercent = marginpercent;
        this.prepaymentpercent = prepaymentpercent;
        this.minordersum = minordersum;
        this.creditguarantorminamount = creditguarantorminamount;
        this.maxordersum = maxordersum;
    }

    public BigDecimal getCreditGuarantorMinAmount() {
        // A null or empty value falls back to 2000000; a non-numeric value makes the BigDecimal
        // constructor throw NumberFormatException.
        if( TextUtils.isEmpty( creditguarantorminamount ) ) return new BigDecimal( "2000000" );
        return new BigDecimal( this.creditguarantorminamount );
    }

    public boolean canUse( BigDecimal total ) {
        // Both bounds are inclusive and an empty bound means no limit. With minordersum "100000"
        // and maxordersum "5000000": total 100000 gives true, 99999 gives false, 5000001 gives
        // false. compareTo ignores scale, so a total of 100000.00 still matches the minimum.
        // Bounds are parsed on every call, and a non-numeric bound throws NumberFormatException; a
        // null total throws once any bound is set.
        return ( TextUtils.isEmpty( minordersum ) || new BigDecimal( this.minordersum ).compareTo( total ) <= 0 ) &&
               ( TextUtils.isEmpty( maxordersum ) || new BigDecimal( this.maxordersum ).compareTo( total ) >= 0 );
    }
}
