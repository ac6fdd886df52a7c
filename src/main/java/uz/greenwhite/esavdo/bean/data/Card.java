/*
 * Holds one catalogue item in immutable form and converts it to and from JSON through JsonAdapter
 * instances. Card.JSON_ADAPTER reads the item's properties and hands the nested "credit" object
 * and "images" array to Credit.JSON_ADAPTER and IMG.JSON_ADAPTER, then builds a Card through the
 * long constructor. Only part of what is parsed is kept, and only that part is written back.
 * KEY_ADAPTER and getKey identify a card by its id paired with its shopping cart type id, and
 * getCardPrice renders the credit price as display text.
 */
package uz.greenwhite.esavdo.bean.data;

import java.io.IOException;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.lib.Tuple2;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

/**
 * Immutable card; every scalar value stays the string the JSON carried, with no numeric parsing or
 * validation done here.
 */
public class Card {

  /**
   * Maps each card to the same pair getKey(Card) builds, so collections keyed through it hold the
   * same id under two cart type ids as two entries, e.g. ("7","1") and ("7","2") are different
   * keys.
   */
  public static final MyMapper<Card, Tuple2> KEY_ADAPTER = new MyMapper<Card, Tuple2>() {
    @Override public Tuple2 apply(Card card) {
      return getKey(card);
    }
  };
  public static final JsonAdapter<Card> JSON_ADAPTER = new JsonAdapter<Card>() {

    // Property names shared by read and write so both sides use one spelling; they are
    // compile-time constants, which lets the switch in read use them as case labels.
    static final String K_id = "id";
    static final String K_name = "name";
    static final String K_manufacturer = "manufacturer";
    static final String K_manufacturerid = "manufacturerid";
    static final String K_vendor = "vendor";
    static final String K_vendorid = "vendorid";
    static final String K_shortdescription = "shortdescription";
    static final String K_fulldescription = "fulldescription";
    static final String K_producttypeid = "producttypeid";
    static final String K_price = "price";
    static final String K_oldprice = "oldprice";
    static final String K_pic_id = "pic_id";
    static final String K_seofilename = "seofilename";
    static final String K_mimetype = "mimetype";
    static final String K_rating = "rating";
    static final String K_allowcustomerreviews = "allowcustomerreviews";
    static final String K_approvedtotalreviews = "approvedtotalreviews";
    static final String K_weight = "weight";
    static final String K_tax = "tax";
    static final String K_quantity = "quantity";
    static final String K_shoppingcarttypeid = "shoppingcarttypeid";
    static final String K_attributesxml = "attributesxml";
    static final String K_periodcount = "periodcount";
    static final String K_marginpercent = "marginpercent";
    static final String K_prepaymentpercent = "prepaymentpercent";
    static final String K_minordersum = "minordersum";
    static final String K_maxordersum = "maxordersum";
    static final String K_stockquantity = "stockquantity";
    static final String K_minstockquantity = "minstockquantity";
    static final String K_creditguarantorminamount = "creditguarantorminamount";
    static final String K_afterpaycart = "afterpaycart";
    static final String K_creditcart = "creditcart";
    static final String K_categoryid = "categoryid";
    static final String K_categoryname = "categoryname";
    static final String K_vendortax = "vendortax";
    static final String K_creditprice = "creditprice";
    static final String K_images = "images";
    static final String K_credit = "credit";

    // Consumes exactly one JSON object. A property that is not listed is skipped with skipValue,
    // so extra fields from the server do not break parsing; a listed property that is absent
    // leaves its local null. If a key repeats, the later value overwrites the earlier one.
    @Override
    public Card read(JsonInput in) throws IOException {
      in.beginObject();

      // Every scalar is taken with nextString, so prices, quantities and percentages stay text
      // here and are only formatted later, for example by getCardPrice.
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
      String quantity = null;
      String shoppingcarttypeid = null;
      String attributesxml = null;
      String periodcount = null;
      String marginpercent = null;
      String prepaymentpercent = null;
      String minordersum = null;
      String maxordersum = null;
      String stockquantity = null;
      String minstockquantity = null;
      String creditguarantorminamount = null;
      String afterpaycart = null;
      String creditcart = null;
      String categoryid = null;
      String categoryname = null;
      String vendortax = null;
      String creditprice = null;
      MyArray<IMG> images = null;
      Credit credit = null;

      // Loops until the object has no more names; each iteration must consume both the name and
      // its value, which is why the default branch calls skipValue instead of doing nothing.
      while (in.hasNext()) {
        switch (in.nextName()) {
          case K_id:
            id = in.nextString();
            break;
          case K_name:
            name = in.nextString();
            break;
          case K_manufacturer:
            manufacturer = in.nextString();
            break;
          case K_manufacturerid:
            manufacturerid = in.nextString();
            break;
          case K_vendor:
            vendor = in.nextString();
            break;
          case K_vendorid:
            vendorid = in.nextString();
            break;
          case K_shortdescription:
            shortdescription = in.nextString();
            break;
          case K_fulldescription:
            fulldescription = in.nextString();
            break;
          case K_producttypeid:
            producttypeid = in.nextString();
            break;
          case K_price:
            price = in.nextString();
            break;
          case K_oldprice:
            oldprice = in.nextString();
            break;
          case K_pic_id:
            pic_id = in.nextString();
            break;
          case K_seofilename:
            seofilename = in.nextString();
            break;
          case K_mimetype:
            mimetype = in.nextString();
            break;
          case K_rating:
            rating = in.nextString();
            break;
          case K_allowcustomerreviews:
            allowcustomerreviews = in.nextString();
            break;
          case K_approvedtotalreviews:
            approvedtotalreviews = in.nextString();
            break;
          case K_weight:
            weight = in.nextString();
            break;
          case K_tax:
            tax = in.nextString();
            break;
          case K_quantity:
            quantity = in.nextString();
            break;
          case K_shoppingcarttypeid:
            shoppingcarttypeid = in.nextString();
            break;
          case K_attributesxml:
            attributesxml = in.nextString();
            break;
          case K_periodcount:
            periodcount = in.nextString();
            break;
          case K_marginpercent:
            marginpercent = in.nextString();
            break;
          case K_prepaymentpercent:
            prepaymentpercent = in.nextString();
            break;
          case K_minordersum:
            minordersum = in.nextString();
            break;
          case K_maxordersum:
            maxordersum = in.nextString();
            break;
          case K_stockquantity:
            stockquantity = in.nextString();
            break;
          case K_minstockquantity:
            minstockquantity = in.nextString();
            break;
          case K_creditguarantorminamount:
            creditguarantorminamount = in.nextString();
            break;
          case K_afterpaycart:
            afterpaycart = in.nextString();
            break;
          case K_creditcart:
            creditcart = in.nextString();
            break;
          case K_categoryid:
            categoryid = in.nextString();
            break;
          case K_categoryname:
            categoryname = in.nextString();
            break;
          case K_vendortax:
            vendortax = in.nextString();
            break;
          case K_creditprice:
            creditprice = in.nextString();
            break;
          // images is a JSON array whose elements are each parsed by IMG.JSON_ADAPTER; credit
          // below is a nested object parsed by Credit.JSON_ADAPTER.
          case K_images:
            images = in.nextArray(IMG.JSON_ADAPTER);
            break;
          case K_credit:
            credit = in.nextObject(Credit.JSON_ADAPTER);
            break;

          default:
            in.skipValue();
        }
      }
      // endObject must follow the loop so the reader sits just past this object, ready for
      // whatever the caller reads next, such as the next card when cards are read as an array.
      in.endObject();
      // All 38 parsed values are handed over, but the constructor keeps only 20 of them;
      // manufacturer, vendor, weight, tax, rating and the other values without a field are read
      // and then dropped.
      return new Card(
          id, name, manufacturer, manufacturerid, vendor, vendorid, shortdescription, fulldescription,
          producttypeid, price, oldprice, pic_id, seofilename, mimetype, rating,
          allowcustomerreviews, approvedtotalreviews, weight, tax, quantity, shoppingcarttypeid,
          attributesxml, periodcount, marginpercent, prepaymentpercent, minordersum, maxordersum,
          stockquantity, minstockquantity, creditguarantorminamount, afterpaycart, creditcart,
          categoryid, categoryname, vendortax, creditprice, images, credit);
    }

    // Emits the 20 stored fields in a fixed order. Reading this output back with read restores
    // every stored field, while the properties that were never stored come back null, which the
    // constructor ignores anyway.
    @Override
    public void write(JsonOutput out, Card v) throws IOException {
      out.beginObject();
      out.name(K_id).value(v.id);
      out.name(K_name).value(v.name);
      out.name(K_vendorid).value(v.vendorid);
      out.name(K_shortdescription).value(v.shortdescription);
      out.name(K_producttypeid).value(v.producttypeid);
      out.name(K_price).value(v.price);
      out.name(K_oldprice).value(v.oldprice);
      out.name(K_quantity).value(v.quantity);
      out.name(K_shoppingcarttypeid).value(v.shoppingcarttypeid);
      out.name(K_attributesxml).value(v.attributesxml);
      out.name(K_stockquantity).value(v.stockquantity);
      out.name(K_minstockquantity).value(v.minstockquantity);
      out.name(K_creditguarantorminamount).value(v.creditguarantorminamount);
      out.name(K_afterpaycart).value(v.afterpaycart);
      out.name(K_creditcart).value(v.creditcart);
      out.name(K_categoryid).value(v.categoryid);
      out.name(K_categoryname).value(v.categoryname);
      out.name(K_creditprice).value(v.creditprice);
      out.name(K_images).value(v.images, IMG.JSON_ADAPTER);
      out.name(K_credit).value(v.credit, Credit.JSON_ADAPTER);
      out.endObject();
    }
  };

  /**
   * Only these 20 values survive construction; anything else read from JSON is not reachable from
   * a Card.
   */
  public final String id;
  public final String name;
  public final String vendorid;
  public final String shortdescription;
  public final String producttypeid;
  public final String price;
  public final String oldprice;
  public final String quantity;
  public final String shoppingcarttypeid;
  public final String attributesxml;
  public final String stockquantity;
  public final String minstockquantity;
  public final String creditguarantorminamount;
  public final String afterpaycart;
  public final String creditcart;
  public final String categoryid;
  public final String categoryname;
  public final String creditprice;
  /**
   * Not necessarily the array read from JSON, since the constructor stores whatever MyArray.nvl
   * returns for it.
   */
  public final MyArray<IMG> images;
  public final Credit credit;

  /**
   * Takes every property read knows about, in the same order read passes them, but assigns only
   * those with a matching field. Callers building a Card by hand must keep that positional order,
   * since most parameters are Strings and a swap still compiles.
   */
  public Card(String id, String name, String manufacturer, String manufacturerid, String vendor,
              String vendorid, String shortdescription, String fulldescription,
              String producttypeid, String price, String oldprice, String pic_id,
              String seofilename, String mimetype, String rating, String allowcustomerreviews,
              String approvedtotalreviews, String weight, String tax, String quantity,
              String shoppingcarttypeid, String attributesxml, String periodcount,
              String marginpercent, String prepaymentpercent, String minordersum,
              String maxordersum, String stockquantity, String minstockquantity,
              String creditguarantorminamount, String afterpaycart, String creditcart,
              String categoryid, String categoryname, String vendortax, String creditprice,
              MyArray<IMG> images, Credit credit) {

    this.id = id;
    this.name = name;
    this.vendorid = vendorid;
    this.shortdescription = shortdescription;
    this.producttypeid = producttypeid;
    this.price = price;
    this.oldprice = oldprice;
    this.quantity = quantity;
    this.shoppingcarttypeid = shoppingcarttypeid;
    this.attributesxml = attributesxml;
    this.stockquantity = stockquantity;
    this.minstockquantity = minstockquantity;
    this.creditguarantorminamount = creditguarantorminamount;
    this.afterpaycart = afterpaycart;
    this.creditcart = creditcart;
    this.categoryid = categoryid;
    this.categoryname = categoryname;
    this.creditprice = creditprice;
    // images goes through MyArray.nvl while credit is stored as passed, so credit is null whenever
    // the source object had no "credit" key.
    this.images = MyArray.nvl(images);
    this.credit = credit;
  }

  /**
   * Builds the identity pair (id, shoppingcarttypeid) used by KEY_ADAPTER; either part may be null
   * when the JSON lacked it.
   */
  public static Tuple2 getKey(Card card) {
    return new Tuple2(card.id, card.shoppingcarttypeid);
  }

  /**
   * Builds the same pair from raw values, so a caller can look up a card by id and cart type
   * without having the Card itself.
   */
  public static Tuple2 getKey(String id, String shoppingcarttypeid) {
    return new Tuple2(id, shoppingcarttypeid);
  }

  /**
   * Formats creditprice, not price, through Api.moneyFormat and appends a space and the resource
   * text R.string.sum, giving the formatted amount followed by that word.
   */
  public String getCardPrice() {
    return Api.moneyFormat(creditprice) + " " + Api.getString(R.string.sum);
  }

  /**
   * Credit terms attached to a card, read from the nested "credit" object; its JSON keys are
   * camelCase, unlike the lowercase keys of Card.
   */
  public static class Credit {

    public static final JsonAdapter<Credit> JSON_ADAPTER = new JsonAdapter<Credit>() {

      static final String K_total = "total";
      static final String K_summa = "summa";
      static final String K_marginPercent = "marginPercent";
      static final String K_prepaymentPercent = "prepaymentPercent";
      static final String K_prepayment = "prepayment";
      static final String K_periodPay = "periodPay";
      static final String K_periodCount = "periodCount";

      // Same pattern as Card's reader: unknown keys are skipped, duplicate keys keep the last
      // value, and missing keys leave null for the constructor to pass through Util.nvl.
      @Override public Credit read(JsonInput in) throws IOException {
        in.beginObject();

        String total = null;
        String summa = null;
        String marginPercent = null;
        String prepaymentPercent = null;
        String prepayment = null;
        String periodPay = null;
        String periodCount = null;

        while (in.hasNext()) {
          switch (in.nextName()) {
            case K_total:
              total = in.nextString();
              break;
            case K_summa:
              summa = in.nextString();
              break;
            case K_marginPercent:
              marginPercent = in.nextString();
              break;
            case K_prepaymentPercent:
              prepaymentPercent = in.nextString();
              break;
            case K_prepayment:
              prepayment = in.nextString();
              break;
            case K_periodPay:
              periodPay = in.nextString();
              break;
            case K_periodCount:
              periodCount = in.nextString();
              break;
            default:
              in.skipValue();
          }
        }

        in.endObject();

        return new Credit(total, summa, marginPercent, prepaymentPercent, prepayment, periodPay, periodCount);
      }

      // Writes all seven fields, so a Credit written here and read back yields the same seven
      // values.
      @Override public void write(JsonOutput out, Credit v) throws IOException {
        out.beginObject();
        out.name(K_total).value(v.total);
        out.name(K_summa).value(v.summa);
        out.name(K_marginPercent).value(v.marginPercent);
        out.name(K_prepaymentPercent).value(v.prepaymentPercent);
        out.name(K_prepayment).value(v.prepayment);
        out.name(K_periodPay).value(v.periodPay);
        out.name(K_periodCount).value(v.periodCount);
        out.endObject();
      }
    };

    public final String total;
    public final String summa;
    public final String marginPercent;
    public final String prepaymentPercent;
    public final String prepayment;
    public final String periodPay;
    public final String periodCount;

    /**
     * Every value is passed through Util.nvl before it is stored, unlike Card's string fields,
     * which are kept exactly as given.
     */
    public Credit(String total, String summa, String marginPercent, String prepaymentPercent,
                  String prepayment, String periodPay, String periodCount) {
      this.total = Util.nvl(total);
      this.summa = Util.nvl(summa);
      this.marginPercent = Util.nvl(marginPercent);
      this.prepaymentPercent = Util.nvl(prepaymentPercent);
      this.prepayment = Util.nvl(prepayment);
      this.periodPay = Util.nvl(periodPay);
      this.periodCount = Util.nvl(periodCount);
    }
  }

  /**
   * One element of the "images" array; each element is an object with a single "img" string.
   */
  public static class IMG {

    public static final JsonAdapter<IMG> JSON_ADAPTER = new JsonAdapter<IMG>() {

      static final String K_IMG = "img";

      // Any other key is skipped, so an element without "img" yields an IMG whose img is null.
      @Override
      public IMG read(JsonInput in) throws IOException {
        in.beginObject();

        String img = null;

        while (in.hasNext()) {
          switch (in.nextName()) {
            case K_IMG:
              img = in.nextString();
              break;
            default:
              in.skipValue();
          }
        }

        in.endObject();
        return new IMG(img);
      }

      // Writes only the "img" key, matching the single key the reader accepts.
      @Override
      public void write(JsonOutput out, IMG v) throws IOException {

        out.beginObject();
        out.name(K_IMG).value(v.img);
        out.endObject();
      }
    };

    public final String img;

    public IMG(String img) {
      this.img = img;
    }
  }
}
