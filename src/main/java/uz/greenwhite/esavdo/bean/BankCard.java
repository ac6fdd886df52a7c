/*
 * Immutable bank card record read from and written to JSON with seven fixed keys, plus a blank
 * DEFAULT and two helpers that mask the card number. Parsing follows the same pattern as the other
 * beans: keys in any order, unknown keys skipped, missing keys left null. The constructor passes
 * only token and token2 through Util.nvl; the other fields are stored exactly as given. Masking
 * keeps the first and last four characters of the number and hides the rest.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

public class BankCard {

    /**
     * Keys are matched exactly, so a differently cased key falls to the default branch and is
     * skipped.
     */
    public static final JsonAdapter<BankCard> JSON_ADAPTER = new JsonAdapter<BankCard>() {

        static final String K_ID = "id";
        static final String K_NAME = "name";
        static final String K_CARD_NUMBER = "bankcardnumber";
        static final String K_MONTH = "bankcardexpiremonth";
        static final String K_YEAR = "bankcardexpireyear";
        static final String K_TOKEN = "token";
        static final String K_TOKEN2 = "token2";

        @Override
        public BankCard read( JsonInput in ) throws IOException {
            in.beginObject();
            String id = null;
            String name = null;
            String cardNumber = null;
            String month = null;
            String year = null;
            String token = null;
            String token2 = null;

            while( in.hasNext() ) {
                switch( in.nextName() ) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_CARD_NUMBER:
                        cardNumber = in.nextString();
                        break;
                    case K_MONTH:
                        month = in.nextString();
                        break;
                    case K_YEAR:
                        year = in.nextString();
                        break;
                    case K_TOKEN:
                        token = in.nextString();
                        break;
                    case K_TOKEN2:
                        token2 = in.nextString();
                        break;
                    default:
                        // Skipping keeps the reader on the next name when the object carries extra
                        // keys.
                        in.skipValue();
                }
            }
            in.endObject();
            return new BankCard( id, name, cardNumber, month, year, token, token2 );
        }

        @Override
        public void write( JsonOutput out, BankCard value ) throws IOException {
            out.beginObject();

            // All seven fields are written, tokens included, so the JSON holds the full card data.
            out.name( K_ID ).value( value.id );
            out.name( K_NAME ).value( value.name );
            out.name( K_CARD_NUMBER ).value( value.cardNumber );
            out.name( K_MONTH ).value( value.month );
            out.name( K_YEAR ).value( value.year );
            out.name( K_TOKEN ).value( value.token );
            out.name( K_TOKEN2 ).value( value.token2 );

            out.endObject();
        }
    };

    /**
     * Blank card with every field an empty string; its empty cardNumber cannot be masked because
     * masking needs at least four characters.
     */
    public static final BankCard DEFAULT = new BankCard( "", "", "", "", "", "", "" );

    public final String id;
    public final String name;
    public final String cardNumber;
    public final String month;
    public final String year;
    public final String token;
    public final String token2;

    public BankCard( String id, String name, String cardNumber, String month, String year, String token, String token2 ) {
        this.id = id;
        this.name = name;
        this.cardNumber = cardNumber;
        this.month = month;
        this.year = year;
        // Only the two tokens go through Util.nvl; id, name, number and expiry may stay null after
        // a read.
        this.token = Util.nvl( token );
        this.token2 = Util.nvl( token2 );
    }

    /**
     * Keeps the first and last four characters with spaced stars between: "1234567890123456" gives
     * "1234 *** *** 3456". Needs at least four characters, else substring throws; with fewer than
     * eight the two ends overlap, so "12345" gives "1234 *** *** 2345". A null cardNumber throws
     * NullPointerException.
     */
    public String getCardNumber() {
        return cardNumber.substring( 0, 4 ) + " *** *** " +
               cardNumber.substring( cardNumber.length() - 4, cardNumber.length() );
    }

    /**
     * Same masking on a given string but with eight stars and no spaces: "1234567890123456" gives
     * "1234********3456"; the same four-character minimum applies.
     */
    public static String getCardNumber( String cardNumber ) {
        return cardNumber.substring( 0, 4 ) + "********" +
               cardNumber.substring( cardNumber.length() - 4, cardNumber.length() );
    }
}
