/*
 * Parses the cart items stored in the gateway database and splits them into per-cart-type lists by
 * shoppingcarttypeid. Type "1" goes to pay and "3" goes to credit, while vip is set empty in both
 * constructors. Both constructors rebuild from the database, and writeToParcel writes nothing, so
 * a parcelled instance reflects the database at unparcel time.
 */
package uz.greenwhite.esavdo.ui.card;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.json.JsonInput;

public class CardData implements Parcelable {

    /**
     * Holds every parsed item and must be assigned before makePay and makeCredit run, because both
     * filter it.
     */
    private final MyArray<Card> cards;
    public final MyArray<Card> pay;
    public final MyArray<Card> vip;
    public final MyArray<Card> credit;

    private MyArray<Card> initial() {
        // Parses the JSON text held in the database's card value, the same value that
        // CardCreditFragment.reloadContent overwrites.
        return JsonInput.parse(Gateway.instance.getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray());
    }

    private MyArray<Card> makePay() {
        return cards.filter(new MyPredicate<Card>() {
            @Override
            public boolean apply(Card card) {
                return "1".equals(card.shoppingcarttypeid);
            }
        });
    }

    private MyArray<Card> makeVip() {
        return cards.filter(new MyPredicate<Card>() {
            @Override
            public boolean apply(Card card) {
                return "4".equals(card.shoppingcarttypeid);
            }
        });
    }

    private MyArray<Card> makeCredit() {
        return cards.filter(new MyPredicate<Card>() {
            @Override
            public boolean apply(Card card) {
                // The same type code that CardCreditFragment.CART_TYPE sends to the server.
                return "3".equals(card.shoppingcarttypeid);
            }
        });
    }

    public CardData() {
        this.cards = initial();
        this.pay = makePay();
        this.vip = MyArray.emptyArray();
        this.credit = makeCredit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel source) {
            return new CardData(source);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    /**
     * The parcel's contents are not read; the lists are parsed again from the database.
     */
    protected CardData(Parcel in) {
        this.cards = initial();
        this.pay = makePay();
        this.vip = MyArray.emptyArray();
        this.credit = makeCredit();
    }
}
