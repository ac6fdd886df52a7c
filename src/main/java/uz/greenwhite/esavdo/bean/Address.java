/*
 * Immutable address record with a JSON adapter that maps it to an object with seven fixed keys,
 * plus a mapper that gives its id as a key. read accepts the keys in any order, skips keys it does
 * not know and leaves missing ones null, so partial server objects still parse. write always emits
 * all seven keys, so a record read and written again keeps every field it had. getAddress picks
 * whichever address line is filled.
 */
package uz.greenwhite.esavdo.bean;

import android.text.TextUtils;

import java.io.IOException;

import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Address {

    /**
     * read expects the reader positioned at the start of a JSON object and leaves it just after
     * that object's end.
     */
    public static final JsonAdapter<Address> JSON_ADAPTER = new JsonAdapter<Address>() {

        public static final String K_ID = "id";
        public static final String K_LAST_NAME = "lastname";
        public static final String K_FIRST_NAME = "firstname";
        public static final String K_EMAIL = "email";
        public static final String K_PHONE = "phonenumber";
        public static final String K_ADDRESS1 = "address1";
        public static final String K_ADDRESS2 = "address2";

        @Override
        public Address read( JsonInput in ) throws IOException {
            in.beginObject();
            String id = null;
            String lastName = null;
            String firstName = null;
            String email = null;
            String phone = null;
            String address1 = null;
            String address2 = null;

            // If a key repeats, the later value overwrites the earlier one.
            while( in.hasNext() ) {
                switch( in.nextName() ) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_LAST_NAME:
                        lastName = in.nextString();
                        break;
                    case K_FIRST_NAME:
                        firstName = in.nextString();
                        break;
                    case K_EMAIL:
                        email = in.nextString();
                        break;
                    case K_PHONE:
                        phone = in.nextString();
                        break;
                    case K_ADDRESS1:
                        address1 = in.nextString();
                        break;
                    case K_ADDRESS2:
                        address2 = in.nextString();
                        break;
                    default:
                        // Unknown values are consumed so the reader stays aligned on the next
                        // name; without this the next nextName call would fail.
                        in.skipValue();
                }
            }
            in.endObject();
            return new Address( id, lastName, firstName, email, phone, address1, address2 );
        }

        @Override
        public void write( JsonOutput out, Address value ) throws IOException {
            out.beginObject();

            // Every field is written even when null, in the same key order each time.
            out.name( K_ID ).value( value.id );
            out.name( K_LAST_NAME ).value( value.lastName );
            out.name( K_FIRST_NAME ).value( value.firstName );
            out.name( K_EMAIL ).value( value.email );
            out.name( K_PHONE ).value( value.phone );
            out.name( K_ADDRESS1 ).value( value.address1 );
            out.name( K_ADDRESS2 ).value( value.address2 );

            out.endObject();
        }
    };

    /**
     * Uses id as the key; an address with a null id yields a null key.
     */
    public static final MyMapper<Address, String> KEY_ADAPTER = new MyMapper<Address, String>() {
        @Override
        public String apply( Address row ) {
            return row.id;
        }
    };


    public final String id;
    public final String lastName;
    public final String firstName;
    public final String email;
    public final String phone;
    public final String address1;
    public final String address2;

    public Address( String id, String lastName, String firstName, String email, String phone,
                    String address1, String address2 ) {
        this.id = id;
        this.lastName = lastName;
        this.firstName = firstName;
        this.email = email;
        this.phone = phone;
        this.address1 = address1;
        this.address2 = address2;
    }

    /**
     * Prefers address1 and falls back to address2 when address1 is null or empty: address1 "" and
     * address2 "Main st" gives "Main st". Returns null when address1 is empty and address2 is
     * null.
     */
    public String getAddress() {
        if( TextUtils.isEmpty( address1 ) ) return address2;
        else return address1;
    }
}
