/*
 * Drives the shopping screens end to end under Robolectric by clicking views and asserting the
 * texts they show. Each test starts from home(), which either passes the login screen as a guest
 * or logs the demo number in. From there a test walks Home's goods tab, the search, a product
 * page, the credit plans and the cart. The helpers build on each other: goods() finds the tab,
 * search() opens it and runs find(), and plans() builds on search(). cart() reads the lines back
 * from the JSON stored in the gateway's database, so a test checks both what the screen shows and
 * what was persisted.
 */
package uz.greenwhite.esavdo.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;
import uz.greenwhite.esavdo.ui.card.CardCreditFragment;
import uz.greenwhite.esavdo.ui.card.CardFragment;
import uz.greenwhite.esavdo.ui.main.CategoryFragment;
import uz.greenwhite.esavdo.ui.main.GoodsFragment;
import uz.greenwhite.esavdo.ui.main.HomeFragment;
import uz.greenwhite.esavdo.ui.main.SearchProductFragment;
import uz.greenwhite.esavdo.ui.product.ProductCreditFragment;
import uz.greenwhite.esavdo.ui.product.ProductImageFragment;
import uz.greenwhite.esavdo.ui.product.ProductInfoFragment;
import uz.greenwhite.esavdo.ui.product.ProductListFragment;
import uz.greenwhite.lib.json.JsonInput;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-13: browse, search, product detail, add to cart, credit plan, view and edit the cart. */
public class ShoppingJobsTest extends AppTest {

    /** Launches the app and goes on as a guest, or logs in as the demo user; returns Home. */
    private static Activity home(boolean login) throws Exception {
        Activity a;
        if (login) {
            a = logIn("+998901234567");
        } else {
            // A guest clicks "continue without authorization" on a fresh launch. The next activity
            // is the main one, which must show Home.
            click(screen(launch(), LoginFragment.class), R.id.continue_without_authorization);
            a = next();
            screen(a, HomeFragment.class);
        }
        // Consumes the message dialog raised on arrival (after a login, the welcome message).
        // Later dialogMessage() calls in a test then read the dialog that their own step raised.
        dialogMessage();
        return a;
    }

    private static GoodsFragment goods(Activity a) throws Exception {
        // The tabs live as child fragments of HomeFragment, so the goods tab is found by type
        // among them rather than in the activity's own fragment manager.
        final HomeFragment home = screen(a, HomeFragment.class);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof GoodsFragment) return (GoodsFragment) f;
        }
        // Failing here names the missing tab, instead of a NullPointerException surfacing later in
        // the test.
        throw new AssertionError("no goods tab");
    }

    private static String text(View parent, int id) {
        // The cast also works for an EditText, which extends TextView. A view of another type
        // throws ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View parent, int id) throws Exception {
        parent.findViewById(id).performClick();
        // settle() lets the click's effects (a new screen, a request and its reply) finish before
        // the caller asserts anything.
        settle();
    }

    @Test
    public void browseCategoriesAndProducts() throws Exception {
        Activity a = home(false);
        GoodsFragment goods = goods(a);
        // rows() collects R.id.title from each gallery row, so the assertion also pins the order
        // of the top categories.
        assertEquals(Arrays.asList("Электроника", "Бытовая техника", "Книги"), rows(goods, R.id.gallery, R.id.title));
        clickItem(goods, R.id.gallery, 0);
        CategoryFragment category = screen(a, CategoryFragment.class);
        assertEquals(Arrays.asList("Смартфоны", "Ноутбуки"), rows(category, R.id.gallery, R.id.title));
        clickItem(category, R.id.gallery, 0);
        ProductListFragment products = screen(a, ProductListFragment.class);
        assertEquals(Arrays.asList("Смартфон Galaxy A10", "Смартфон iPhone 11"), rows(products, R.id.gwslib_list, R.id.name));
        // Index 1 is the second row, the iPhone, so the product page must show that name and not
        // the first product's.
        clickItem(products, R.id.gwslib_list, 1);
        ProductInfoFragment info = screen(a, ProductInfoFragment.class);
        assertEquals("Смартфон iPhone 11", text(info, R.id.product_name));
    }

    /** Opens the search from Home's goods tab and runs it for the keyword. */
    private static SearchProductFragment search(Activity a, String keyword) throws Exception {
        click(goods(a), R.id.ll_search);
        SearchProductFragment search = screen(a, SearchProductFragment.class);
        find(search, keyword);
        return search;
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void find(SearchProductFragment search, String keyword) throws Exception {
        // The search field sits in the fragment's header, not in its content view, so it is found
        // through getHeader().
        EditText field = search.getHeader().findViewById(R.id.search);
        field.setText(keyword);
        // Calling onEditorAction directly stands in for the keyboard's search key, which runs the
        // query. settle() then waits for its results.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void searchProducts() throws Exception {
        Activity a = home(false);
        // The one-letter keyword occurs in all four names, giving four results across three
        // categories.
        SearchProductFragment search = search(a, "о");
        List<String> names = Arrays.asList("Ноутбук IdeaPad 330", "Смартфон Galaxy A10", "Смартфон iPhone 11", "Холодильник Artel HD 455");
        assertEquals(names, rows(search, R.id.gwslib_list, R.id.name));
        // Sorted by category, whose header shows above the first row of its group only.
        List<String> headers = Arrays.asList("Ноутбуки", "Смартфоны", "", "Холодильники");
        assertEquals(headers, rows(search, R.id.gwslib_list, R.id.tv_categoryname));

        // Back from a product, the list shows as it was.
        clickItem(search, R.id.gwslib_list, 0);
        screen(a, ProductInfoFragment.class);
        a.onBackPressed();
        // The fragment is looked up again so that the assertions read the one shown after going
        // back.
        search = screen(a, SearchProductFragment.class);
        assertEquals(names, rows(search, R.id.gwslib_list, R.id.name));
        assertEquals(headers, rows(search, R.id.gwslib_list, R.id.tv_categoryname));

        // A keyword that matches nothing leaves the list empty, with its empty text.
        find(search, "zzz");
        // The empty text belongs to the list's own layout, found through the fragment's root view.
        TextView empty = search.getView().findViewById(R.id.gwslib_list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(str(R.string.list_is_empty), empty.getText().toString());
    }

    @Test
    public void productDetailWithImagesAndRecommendations() throws Exception {
        Activity a = home(false);
        clickItem(search(a, "смартфон"), R.id.gwslib_list, 0);
        final ProductInfoFragment info = screen(a, ProductInfoFragment.class);
        assertEquals("Смартфон Galaxy A10", text(info, R.id.product_name));
        // Prices are formatted with comma thousands separators and a currency suffix, as in
        // 1,725,000 сум.
        assertEquals("1,725,000 сум", text(info, R.id.product_price));
        WebView description = info.getView().findViewById(R.id.wv_full_description);
        // The description is loaded as HTML data into a WebView. Robolectric's shadow records the
        // last loadDataWithBaseURL data, so the test checks content rather than rendering.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("память 32 ГБ"));

        // The two pictures of E30 give two pages and two dots; swiping moves the active dot.
        final ViewPager pager = info.getView().findViewById(R.id.view_pager);
        // The pictures load asynchronously. The dots are built one per picture, so the test waits
        // until the adapter holds both before counting dots.
        until("images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        ViewGroup dots = info.getView().findViewById(R.id.ll_image_round_row);
        assertEquals(2, dots.getChildCount());
        // Jumping without smooth scrolling lets a single settle() finish the page change.
        pager.setCurrentItem(1, false);
        settle();
        // The active dot is recognised by the resource its background drawable was created from.
        assertEquals(R.drawable.image_round_active,
                shadowOf(dots.getChildAt(1).findViewById(R.id.view).getBackground()).getCreatedFromResId());
        // Only the page whose left edge equals the pager's scroll offset is on screen. Clicking
        // that one opens the full view at the page being shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        // The full-screen pictures open in their own activity.
        Activity full = next();
        ProductImageFragment image = screen(full, ProductImageFragment.class);
        ViewPager fullPager = image.getView().findViewById(R.id.view_pager);
        assertEquals(2, fullPager.getAdapter().getCount());
        // Item 1 shows that the full view opened at the page that was clicked, not at the first.
        assertEquals(1, fullPager.getCurrentItem());

        // "−" at 1 leaves 1.
        click(info, R.id.tv_minus_quant);
        assertEquals("1", text(info, R.id.product_count));

        // The other result is recommended; its picture opens it.
        ViewGroup recom = info.getView().findViewById(R.id.ll_recom);
        // Of the two "смартфон" results, only the other one is recommended, so the row count is
        // exactly 1.
        assertEquals(1, recom.getChildCount());
        assertEquals("Смартфон iPhone 11", text(recom.getChildAt(0), R.id.name));
        click(recom.getChildAt(0), R.id.image);
        ProductInfoFragment other = screen(a, ProductInfoFragment.class);
        assertEquals("Смартфон iPhone 11", text(other, R.id.product_name));
    }

    /** The toolbar cart badge. */
    private static String badge(Activity a) throws Exception {
        // Settling first lets the badge catch up with the last add before it is read.
        settle();
        // The badge is in the activity's toolbar, so it is looked up through the activity rather
        // than a fragment.
        return ((TextView) a.findViewById(R.id.card_count)).getText().toString();
    }

    /** The stored cart lines as "product id xquantity (cart type) plan". */
    private static String cart() {
        StringBuilder b = new StringBuilder();
        // The stored cart is a JSON array string. It is parsed with Card's adapter on every call,
        // so each call reflects the latest write.
        for (Card c : JsonInput.parse(Gateway.instance.getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray())) {
            // Lines are joined with ", " and no cart gives "". For example, id 101 with quantity
            // 5, type 1 and empty attributes gives "101 x5 (1)", and attributes "72" with type 3
            // give "101 x1 (3) 72".
            b.append(b.length() > 0 ? ", " : "").append(c.id).append(" x").append(c.quantity).append(" (").append(c.shoppingcarttypeid).append(")")
                    .append(c.attributesxml.isEmpty() ? "" : " " + c.attributesxml);
        }
        return b.toString();
    }

    @Test
    public void addToCart() throws Exception {
        // A guest's cart is kept on the phone; the same product twice makes one line.
        Activity a = home(false);
        clickItem(search(a, "смартфон"), R.id.gwslib_list, 0);
        ProductInfoFragment info = screen(a, ProductInfoFragment.class);
        // A quantity of 0 is refused with the product_count message before anything is stored.
        type(info, R.id.product_count, "0");
        click(info, R.id.add_to_card);
        assertEquals(str(R.string.product_count), dialogMessage());
        type(info, R.id.product_count, "2");
        click(info, R.id.add_to_card);
        type(info, R.id.product_count, "3");
        click(info, R.id.add_to_card);
        // Adding 2 and then 3 of the same product merges into one line of 5.
        assertEquals("101 x5 (1)", cart());
        // The badge shows 5 for one line of 5, so it counts quantity rather than lines.
        assertEquals("5", badge(a));

        // Logged in, the line goes to the server's cart, which then replaces the stored one.
        a = home(true);
        clickItem(search(a, "смартфон"), R.id.gwslib_list, 1);
        info = screen(a, ProductInfoFragment.class);
        type(info, R.id.product_count, "2");
        click(info, R.id.add_to_card);
        // Only the server's line remains; the guest's 101 line is not kept.
        assertEquals("102 x2 (1)", cart());
        assertEquals("2", badge(a));
    }

    /** From Home, the first found product's credit plans (ProductCreditFragment's rows). */
    private static ViewGroup plans(Activity a, String keyword) throws Exception {
        clickItem(search(a, keyword), R.id.gwslib_list, 0);
        click(screen(a, ProductInfoFragment.class), R.id.take_to_credit);
        final ViewGroup plans = screen(a, ProductCreditFragment.class).getView().findViewById(R.id.ll_credit_list);
        // The plan rows arrive after a request, so the test waits until at least one row exists.
        until("plans", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plans.getChildCount() > 0;
            }
        });
        return plans;
    }

    @Test
    public void pickCreditPlan() throws Exception {
        // A guest sees the plans, but picking one only asks to log in and sends nothing.
        Activity a = home(false);
        ViewGroup plans = plans(a, "смартфон");
        // Row 0 is the 3-month plan and row 1 the 9-month plan, each showing its monthly amount.
        assertEquals("3 мес. по 440,000 сум", text(plans.getChildAt(0), R.id.text));
        assertEquals("9 мес. по 181,400 сум", text(plans.getChildAt(1), R.id.text));
        assertEquals(str(R.string.advance_payment, "330,000"), text(screen(a, ProductCreditFragment.class), R.id.tv_advance_payment));
        plans.getChildAt(1).performClick();
        assertEquals("Вам необходимо авторизоватся", dialogMessage());
        // The refused pick stored nothing, so the guest's cart is still empty.
        assertEquals("", cart());

        // Logged in, the plan goes with the line into the server's credit cart.
        a = home(true);
        // Row 1 is the 9-month plan again, this time picked as a logged-in user.
        plans(a, "смартфон").getChildAt(1).performClick();
        assertEquals("Товар добавлен в корзину", dialogMessage());
        screen(a, ProductInfoFragment.class);
        // A credit line is stored with cart type 3 and the plan's attributes, whereas a plain add
        // gets type 1 with none.
        assertEquals("101 x1 (3) 72", cart());
        assertEquals("1", badge(a));
    }

    /** Types the quantity into the cart line and presses Done. */
    private static void count(ViewGroup line, String count) throws Exception {
        EditText e = line.findViewById(R.id.count);
        e.setText(count);
        // Done on the quantity field is what sends the new count to the server; typing alone does
        // not.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    @Test
    public void viewAndEditCart() throws Exception {
        Activity a = home(true);
        // The first plan for "artel" puts a credit line into the server cart. The dialog it raises
        // is consumed on the next line.
        plans(a, "artel").getChildAt(0).performClick();
        dialogMessage();
        // The same product is then added as a plain purchase, so the cart holds one pay line and
        // one credit line.
        click(screen(a, ProductInfoFragment.class), R.id.add_to_card);
        ((View) a.findViewById(R.id.card_icon).getParent()).performClick();

        // The pay tab shows first (the cart's own icon opens no second cart); a count change and
        // a removal go to the server.
        Activity c = next();
        CardFragment cart = screen(c, CardFragment.class);
        ((View) c.findViewById(R.id.card_icon).getParent()).performClick();
        // Clicking the cart's own icon inside the cart starts no further activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1", text(cart, R.id.card_pay_count));
        // Each tab is a child fragment swapped into card_content; the pay tab is the one shown
        // first.
        Fragment pay = cart.getChildFragmentManager().findFragmentById(R.id.card_content);
        ViewGroup lines = pay.getView().findViewById(R.id.ll_card_pay_row);
        // Setting the first pay line to 2 sends the count to the server. The pay tab's counter
        // then shows 2.
        count((ViewGroup) lines.getChildAt(0), "2");
        assertEquals("Товар добавлен в корзину", dialogMessage());
        assertEquals("2", text(cart, R.id.card_pay_count));
        click(lines.getChildAt(0), R.id.btn_pay_delete);
        // Deleting asks for confirmation. Only pressing the positive button removes the line.
        answer(BUTTON_POSITIVE);
        assertEquals("Товар удалён из корзины", dialogMessage());
        assertEquals("0", text(cart, R.id.card_pay_count));
        // After the plain line is removed, only the credit line (type 3 with its plan's
        // attributes) is left in storage.
        assertEquals("104 x1 (3) 35", cart());

        // The credit tab: the line (with its one picture) shows its plan's terms.
        click(cart, R.id.card_credit);
        CardCreditFragment credit = (CardCreditFragment) cart.getChildFragmentManager().findFragmentById(R.id.card_content);
        lines = credit.getView().findViewById(R.id.ll_card_pay_row);
        assertEquals(1, JsonInput.parse(Gateway.instance.getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray()).get(0).images.size());
        ViewGroup line = (ViewGroup) lines.getChildAt(0);
        assertEquals("Холодильник Artel HD 455", text(line, R.id.product_name));
        // The line's terms are an advance of 480,000 and 6 months at 720,000.
        assertEquals("Аванс: 480,000 сум\nПериод: 6 мес.\nВ месяц: 720,000 сум", text(line, R.id.product_price));
        // The total is the advance plus the months: 480,000 + 6 × 720,000 = 4,800,000.
        assertEquals("4,800,000 сум", text(credit, R.id.credit_total));

        // 0 is refused; 2 goes to the server, which keeps the plan.
        count(line, "0");
        // A count of 0 on a credit line is refused with card_product_count_min_one.
        assertEquals(str(R.string.card_product_count_min_one), dialogMessage());
        count(line, "2");
        assertEquals("Товар добавлен в корзину", dialogMessage());
        assertEquals("2", text(cart, R.id.card_credit_count));
        assertEquals("104 x2 (3) 35", cart());
        // Doubling the quantity doubles the total: 2 × 4,800,000 = 9,600,000.
        assertEquals("9,600,000 сум", text(credit, R.id.credit_total));

        // Removing the last line empties the cart.
        click(lines.getChildAt(0), R.id.btn_pay_delete);
        answer(BUTTON_POSITIVE);
        assertEquals("Товар удалён из корзины", dialogMessage());
        assertEquals("", cart());
        assertEquals("0", text(cart, R.id.card_credit_count));
        // With no lines left, the credit tab shows its empty view.
        assertEquals(View.VISIBLE, credit.getView().findViewById(R.id.ll_card_empty).getVisibility());
    }
}
