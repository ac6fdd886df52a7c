/*
 * Holds one product record as a fixed set of string fields and converts it to and from flat JSON
 * objects. JSON_ADAPTER reads an object key by key into local variables and hands them to the
 * constructor, and it writes every field back under the same keys, so reading and writing share
 * one key set. KEY_ADAPTER extracts the id as a lookup key. parseToCard copies the product's
 * fields into a Card, together with a quantity from the caller and fixed default values. Every
 * field except first is final, so a Product's data does not change after construction.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Product {
    /**
     * Maps a product to its id string. Two products with the same id yield the same key, and a
     * null id gives a null key.
     */
    public static final MyMapper<Product, String> KEY_ADAPTER = new MyMapper<Product, String>() {
        @Override
        public String apply(Product product) {
            return product.id;
        }
    };
    /**
     * Serializes products as flat JSON objects whose keys are the K_ constants below. Every value
     * is read with nextString and written through value().
     */
    public static final JsonAdapter<Product> JSON_ADAPTER = new JsonAdapter<Product>() {
        // Both read and write use these constants. Renaming one changes the key expected on input
        // and the key produced on output, so JSON stored under the old key would no longer fill
        // that field.
        public static final String K_ID = "id";
        public static final String K_NAME = "name";
        public static final String K_MANUFACTURER = "manufacturer";
        public static final String K_MANUFACTURERID = "manufacturerid";
        public static final String K_VENDOR = "vendor";
        public static final String K_VENDORID = "vendorid";
        public static final String K_SHORTDESCRIPTION = "shortdescription";
        public static final String K_FULLDESCRIPTION = "fulldescription";
        public static final String K_PRODUCTTYPEID = "producttypeid";
        public static final String K_PRICE = "price";
        public static final String K_OLDPRICE = "oldprice";
        public static final String K_PIC_ID = "pic_id";
        public static final String K_SEOFILENAME = "seofilename";
        public static final String K_MIMETYPE = "mimetype";
        public static final String K_RATING = "rating";
        public static final String K_ALLOWCUSTOMERREVIEWS = "allowcustomerreviews";
        public static final String K_APPROVEDTOTALREVIEWS = "approvedtotalreviews";
        public static final String K_WEIGHT = "weight";
        public static final String K_TAX = "tax";
        public static final String K_STOCKQUANTITY = "stockquantity";
        public static final String K_MINSTOCKQUANTITY = "minstockquantity";
        public static final String K_AFTERPAYCART = "afterpaycart";
        public static final String K_CREDITCART = "creditcart";
        public static final String K_CATEGORYID = "categoryid";
        public static final String K_CATEGORYNAME = "categoryname";
        public static final String K_VENDORTAX = "vendortax";

        @Override
        public Product read(final JsonInput input) throws IOException {
            // Expects the input to be positioned at an object. The matching endObject call below
            // consumes its closing brace after all members are handled.
            input.beginObject();
            // Each local starts null, so any key missing from the JSON leaves the matching Product
            // field null.
            String id = null;
            String name = null;
            String manufacturer = null;
            String manufacturerid = null;
            String vendor = null;
            String vendorid = null;
            String shortdescription = null;
            String fulldescription = null;
            String producttypeid = null;
            String price = null;
            String oldprice = null;
            String pic_id = null;
            String seofilename = null;
            String mimetype = null;
            String rating = null;
            String allowcustomerreviews = null;
            String approvedtotalreviews = null;
            String weight = null;
            String tax = null;
            String stockquantity = null;
            String minstockquantity = null;
            String afterpaycart = null;
            String creditcart = null;
            String categoryid = null;
            String categoryname = null;
            String vendortax = null;

            // Members may arrive in any order. If a key appears twice, the later value overwrites
            // the earlier one.
            while (input.hasNext()) {
                // A switch on a String compares with equals, so keys are matched case-sensitively;
                // for example, "Price" falls to default rather than K_PRICE.
                switch (input.nextName()) {
                    case K_ID:
                        id = input.nextString();
                        break;
                    case K_NAME:
                        name = input.nextString();
                        break;
                    case K_MANUFACTURER:
                        manufacturer = input.nextString();
                        break;
                    case K_MANUFACTURERID:
                        manufacturerid = input.nextString();
                        break;
                    case K_VENDOR:
                        vendor = input.nextString();
                        break;
                    case K_VENDORID:
                        vendorid = input.nextString();
                        break;
                    case K_SHORTDESCRIPTION:
                        shortdescription = input.nextString();
                        break;
                    case K_FULLDESCRIPTION:
                        fulldescription = input.nextString();
                        break;
                    case K_PRODUCTTYPEID:
                        producttypeid = input.nextString();
                        break;
                    case K_PRICE:
                        price = input.nextString();
                        break;
                    case K_OLDPRICE:
                        oldprice = input.nextString();
                        break;
                    case K_PIC_ID:
                        pic_id = input.nextString();
                        break;
                    case K_SEOFILENAME:
                        seofilename = input.nextString();
                        break;
                    case K_MIMETYPE:
                        mimetype = input.nextString();
                        break;
                    case K_RATING:
                        rating = input.nextString();
                        break;
                    case K_ALLOWCUSTOMERREVIEWS:
                        allowcustomerreviews = input.nextString();
                        break;
                    case K_APPROVEDTOTALREVIEWS:
                        approvedtotalreviews = input.nextString();
                        break;
                    case K_WEIGHT:
                        weight = input.nextString();
                        break;
                    case K_TAX:
                        tax = input.nextString();
                        break;
                    case K_STOCKQUANTITY:
                        stockquantity = input.nextString();
                        break;
                    case K_MINSTOCKQUANTITY:
                        minstockquantity = input.nextString();
                        break;
                    case K_AFTERPAYCART:
                        afterpaycart = input.nextString();
                        break;
                    case K_CREDITCART:
                        creditcart = input.nextString();
                        break;
                    case K_CATEGORYID:
                        categoryid = input.nextString();
                        break;
                    case K_CATEGORYNAME:
                        categoryname = input.nextString();
                        break;
                    case K_VENDORTAX:
                        vendortax = input.nextString();
                        break;
                    // The value of an unknown key is skipped so that the reader stays aligned on
                    // the next member name. Without the skip, the next nextName call would land on
                    // a value instead of a name.
                    default:
                        input.skipValue();
                        break;
                }
            }
            // Reached only after hasNext returns false, that is, once every member of the object
            // has been consumed.
            input.endObject();
            // The argument order must follow the constructor's parameter order exactly. All
            // arguments are Strings, so a swap would still compile but would put values in the
            // wrong fields.
            return new Product(id, name, manufacturer, manufacturerid, vendor,
                    vendorid, shortdescription, fulldescription, producttypeid,
                    price, oldprice, pic_id, seofilename, mimetype, rating,
                    allowcustomerreviews, approvedtotalreviews, weight,
                    tax, stockquantity, minstockquantity, afterpaycart,
                    creditcart, categoryid, categoryname, vendortax);
        }

        @Override
        public void write(final JsonOutput output, final Product product) throws IOException {
            // Writes all 26 keys on every call, including keys for fields that are null, passing
            // each field value to value() as is.
            output.beginObject();
            output.name(K_ID).value(product.id);
            output.name(K_NAME).value(product.name);
            output.name(K_MANUFACTURER).value(product.manufacturer);
            output.name(K_MANUFACTURERID).value(product.manufacturerid);
            output.name(K_VENDOR).value(product.vendor);
            output.name(K_VENDORID).value(product.vendorid);
            output.name(K_SHORTDESCRIPTION).value(product.shortdescription);
            output.name(K_FULLDESCRIPTION).value(product.fulldescription);
            output.name(K_PRODUCTTYPEID).value(product.producttypeid);
            output.name(K_PRICE).value(product.price);
            output.name(K_OLDPRICE).value(product.oldprice);
            output.name(K_PIC_ID).value(product.pic_id);
            output.name(K_SEOFILENAME).value(product.seofilename);
            output.name(K_MIMETYPE).value(product.mimetype);
            output.name(K_RATING).value(product.rating);
            output.name(K_ALLOWCUSTOMERREVIEWS).value(product.allowcustomerreviews);
            output.name(K_APPROVEDTOTALREVIEWS).value(product.approvedtotalreviews);
            output.name(K_WEIGHT).value(product.weight);
            output.name(K_TAX).value(product.tax);
            output.name(K_STOCKQUANTITY).value(product.stockquantity);
            output.name(K_MINSTOCKQUANTITY).value(product.minstockquantity);
            output.name(K_AFTERPAYCART).value(product.afterpaycart);
            output.name(K_CREDITCART).value(product.creditcart);
            output.name(K_CATEGORYID).value(product.categoryid);
            output.name(K_CATEGORYNAME).value(product.categoryname);
            output.name(K_VENDORTAX).value(product.vendortax);
            output.endObject();
        }
    };

    /**
     * Number-like values such as price, rating and stockquantity are kept as the raw strings taken
     * from JSON. This class does no parsing or checking of them.
     */
    public final String id;
    public final String name;
    public final String manufacturer;
    public final String manufacturerid;
    public final String vendor;
    public final String vendorid;
    public final String shortdescription;
    public final String fulldescription;
    public final String producttypeid;
    public final String price;
    public final String oldprice;
    public final String pic_id;
    public final String seofilename;
    public final String mimetype;
    public final String rating;
    public final String allowcustomerreviews;
    public final String approvedtotalreviews;
    public final String weight;
    public final String tax;
    public final String stockquantity;
    public final String minstockquantity;
    public final String afterpaycart;
    public final String creditcart;
    public final String categoryid;
    public final String categoryname;
    public final String vendortax;

    /**
     * Assigns each argument to its same-named field without checks, so nulls and empty strings are
     * kept exactly as given.
     */
    public Product(final String id, final String name, final String manufacturer, final String manufacturerid, final String vendor, final String vendorid, final String shortdescription, final String fulldescription, final String producttypeid, final String price, final String oldprice, final String pic_id, final String seofilename, final String mimetype, final String rating, final String allowcustomerreviews, final String approvedtotalreviews, final String weight, final String tax, final String stockquantity, final String minstockquantity, final String afterpaycart, final String creditcart, final String categoryid, final String categoryname, final String vendortax) {
        this.id = id;
        this.name = name;
        this.manufacturer = manufacturer;
        this.manufacturerid = manufacturerid;
        this.vendor = vendor;
        this.vendorid = vendorid;
        this.shortdescription = shortdescription;
        this.fulldescription = fulldescription;
        this.producttypeid = producttypeid;
        this.price = price;
        this.oldprice = oldprice;
        this.pic_id = pic_id;
        this.seofilename = seofilename;
        this.mimetype = mimetype;
        this.rating = rating;
        this.allowcustomerreviews = allowcustomerreviews;
        this.approvedtotalreviews = approvedtotalreviews;
        this.weight = weight;
        this.tax = tax;
        this.stockquantity = stockquantity;
        this.minstockquantity = minstockquantity;
        this.afterpaycart = afterpaycart;
        this.creditcart = creditcart;
        this.categoryid = categoryid;
        this.categoryname = categoryname;
        this.vendortax = vendortax;
    }

    /**
     * This is the only mutable field. It starts false in every instance, the constructor does not
     * set it, and JSON_ADAPTER neither reads nor writes it, so its value is lost on a JSON round
     * trip.
     */
    public boolean first = false;

    /**
     * Builds a Card from this product's fields. It inserts the given quantity right after tax and
     * fills the remaining Card slots with fixed literals, an empty MyArray and a Credit made of
     * seven empty strings. price is passed twice: once in its usual position and again after
     * vendortax. The quantity string is not checked here.
     */
    public Card parseToCard(String quantity) {
        // These positional arguments must line up with the Card constructor's parameter order.
        // Nearly all of them are Strings, so a misplaced argument would compile without any
        // warning.
        return new Card(id, name, manufacturer, manufacturerid, vendor, vendorid, shortdescription, fulldescription, producttypeid, price, oldprice, pic_id, seofilename, mimetype, rating, allowcustomerreviews, approvedtotalreviews, weight, tax, quantity, "1", "", "", "", "0", "", "", stockquantity, minstockquantity, "", afterpaycart, creditcart, categoryid, categoryname, vendortax, price, MyArray.emptyArray(), new Card.Credit("", "", "", "", "", "", ""));
    }
}
