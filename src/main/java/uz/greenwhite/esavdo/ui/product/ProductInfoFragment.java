/*
 * Shows one product's detail screen and handles adding it to the cart or starting a credit
 * purchase. On creation it finds the product in the argument list by id, fills in the name, price,
 * HTML description and image pager, then loads the full image list and the recommended products.
 * Add-to-cart first checks that the requested quantity plus any quantity already in the stored
 * cart does not exceed stock. Without authorization the product goes into the locally stored cart
 * JSON; with authorization it is posted to the server and the cart list is fetched again and
 * stored. All background requests share one JobMate, whose listening stops in onStop.
 */
package uz.greenwhite.esavdo.ui.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.esavdo.bean.ProductImage;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.bean.request.AddCart;
import uz.greenwhite.esavdo.common.ArgCredit;
import uz.greenwhite.esavdo.common.ArgProductInfo;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRUserDataFragment;
import uz.greenwhite.lib.Tuple2;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldIndexActivity;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ProductInfoFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * Runs the image-list, add-to-cart and cart-reload requests; onStop calls stopListening on it
     * when the fragment stops.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;
    /**
     * An off-screen ImageView, never added to the layout here, that Picasso fills with the main
     * thumbnail; its drawable is the picture used for the cart animation in addToCard and
     * reloadCard.
     */
    private ImageView image;

    /**
     * The argument is stored as a parcelable fragment argument and read back by getArgProductInfo;
     * recommendation clicks also open new screens through this method.
     */
    public static ProductInfoFragment newInstance(ArgProductInfo arg) {
        return Mold.parcelableArgumentNewInstance(ProductInfoFragment.class, arg);
    }

    public ArgProductInfo getArgProductInfo() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_product_info);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before the thumbnail load below and before any cart animation reads
        // image.getDrawable().
        image = new ImageView(getActivity());

        final ArgProductInfo arg = getArgProductInfo();

        // The product is looked up by id in the list passed as argument; takeToCredit and
        // addToCard repeat this lookup instead of keeping it in a field.
        final Product product = arg.items.find(arg.productId, Product.KEY_ADAPTER);

        Mold.setTitle(getActivity(), product.shortdescription);

        // Analytics logging is wrapped in try/catch so a logging failure cannot stop the screen
        // from being set up.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("price", product.price);
            ESavdoApp.logEvent(String.format("Goods-\"%s\"", product.name), map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        vsRoot.id(R.id.btn_submit_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mold.addContent(getActivity(), SRUserDataFragment.newInstance());
            }
        });

        // The purchase buttons are shown only when stock is strictly above the minimum, e.g.
        // minimum 2 and stock 5 shows them, while minimum 5 and stock 5 keeps them hidden. The
        // credit button additionally needs the product's creditcart flag to be "1".
        if (Integer.parseInt(product.minstockquantity) < Integer.parseInt(product.stockquantity)) {
            vsRoot.id(R.id.add_to_card).setVisibility(View.VISIBLE);
            if ("1".equals(product.creditcart)) {
                vsRoot.id(R.id.take_to_credit).setVisibility(View.VISIBLE);
            }
        }
        // Listeners are attached regardless of visibility; a hidden button simply cannot be
        // tapped.
        vsRoot.id(R.id.add_to_card).setOnClickListener(this);
        vsRoot.id(R.id.take_to_credit).setOnClickListener(this);

        vsRoot.textView(R.id.product_name).setText(product.name);

        String priceResult = Api.calculatePrice(product.price, product.tax, product.vendortax);

        // Same stock test as above: in-stock products show the formatted price plus the currency
        // string, otherwise the whole price and quantity block is removed.
        if (Integer.parseInt(product.minstockquantity) < Integer.parseInt(product.stockquantity))
            vsRoot.textView(R.id.product_price).setText(String.format("%s %s",
                    Api.moneyFormat(priceResult),
                    getString(R.string.sum)));
        else
            vsRoot.id(R.id.ll_price_and_count).setVisibility(View.GONE);

        // Strips every "border=" occurrence from the description HTML before it is wrapped in a
        // font tag and shown in the WebView.
        String s = product.fulldescription.replace("border=", "");

        WebView wvFullDescription = vsRoot.id(R.id.wv_full_description);
        wvFullDescription.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL and an explicit utf-8 encoding are given so the description text renders
        // with the right characters.
        wvFullDescription.loadDataWithBaseURL(null,
                "<font style='font-size=12px; face='Arial'; color='#444'>" + s + "</font>",
                "text/html",
                "utf-8",
                null);

        // Pads pic_id with zeros and keeps the last seven characters, e.g. pic_id "42" gives
        // "000000042", then "0000042". The file extension is the part of mimetype after the slash,
        // so "image/jpeg" gives "jpeg".
        String picId = "0000000" + product.pic_id;
        String thumbUrl = String.format("http://shop.example/content/images/thumbs/%s_%s.%s",
                picId.substring(picId.length() - 7, picId.length()), product.seofilename,
                product.mimetype.split("/")[1]);

        Picasso.get()
                .load(thumbUrl)
                .placeholder(R.drawable.ic_launcher)
                .into(image);

        final ViewPager viewPager = vsRoot.id(R.id.view_pager);
        // Until the image list request answers, the pager shows only this single thumbnail;
        // productImageResult later replaces the adapter.
        viewPager.setAdapter(new ViewPagerAdapter(getActivity(), MyArray.from(thumbUrl)));

        final LinearLayout ll = vsRoot.id(R.id.ll_image_round_row);

        // One indicator dot, already active, matches the single thumbnail page.
        ll.removeAllViews();
        final ViewSetup setup = new ViewSetup(getActivity(), R.layout.e_image_round);
        setup.id(R.id.view).setBackgroundResource(R.drawable.image_round_active);
        ll.addView(setup.view);

        // On each page change every dot is reset and the dot at the selected index is marked
        // active. This relies on the dot count matching the pager's page count, which
        // productImageResult keeps in step.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                for (int j = 0; j < ll.getChildCount(); j++) {
                    ll.getChildAt(j).findViewById(R.id.view).setBackgroundResource(R.drawable.image_round);
                }
                ll.getChildAt(i).findViewById(R.id.view).setBackgroundResource(R.drawable.image_round_active);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Requests the product's image list by id; on success the JSON is parsed into ProductImage
        // records and handed to productImageResult.
        final String cmd = String.format("getList.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=16&id=%s", product.id);
        jobMate.execute(ActionJob.newInstance(cmd, "product_image_list"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        productImageResult(JsonInput.parse(result, ProductImage.JSON_ADAPTER.toArray()));
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        // Failure shows the error message but leaves the single-thumbnail pager in
                        // place.
                        UI.appMsgAlert(getActivity(), error.getMessage());
                    }
                });

        //Показать рекомендованный товары
        showRecomProduct(arg.productId, arg.items);

        // Adds one to the typed quantity using BigDecimal. Text that is not a number throws, the
        // exception is printed, and the field stays as it was.
        vsRoot.id(R.id.tv_plus_quant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText editText = vsRoot.editText(R.id.product_count);
                    String text = editText.getText().toString();
                    editText.setText(new BigDecimal(text).add(BigDecimal.ONE).toPlainString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        vsRoot.id(R.id.tv_minus_quant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText editText = vsRoot.editText(R.id.product_count);
                    String text = editText.getText().toString();
                    // Subtracting never goes below one, e.g. "5" becomes "4" but "1" gives 0 and
                    // is reset to "1". Any fraction is dropped by intValue, so "2.5" becomes "1".
                    int newCount = new BigDecimal(text).subtract(BigDecimal.ONE).intValue();
                    if (newCount <= 0) {
                        editText.setText("1");
                    } else {
                        editText.setText(String.valueOf(newCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the cart badge each time the screen becomes visible, covering changes made on
        // other screens.
        UIHelper.reloadCardCount();
    }

    /**
     * With fewer than two items there is nothing left to recommend once the current product is
     * excluded, so the section is hidden.
     */
    private void showRecomProduct(String pId, MyArray<Product> items) {
        if (items.size() < 2) {
            vsRoot.id(R.id.ll_content_recom).setVisibility(View.GONE);
            return;
        }
        final String product_id = pId;
        // The current product is filtered out by id; this filtered list is also the item list
        // handed to any recommended product opened from here.
        final MyArray<Product> products = items.filter(new MyPredicate<Product>() {
            @Override
            public boolean apply(Product t) {
                return !product_id.equals(t.id);
            }
        });

        LinearLayout llRecom = vsRoot.id(R.id.ll_recom);

        // Clears earlier rows so rebuilding the section does not duplicate them.
        llRecom.removeAllViewsInLayout();

        for (final Product p : products) {

            ViewSetup setup = new ViewSetup(getActivity(), R.layout.e_product_recom_row);

            String priceResult;
            // Same in-stock rule as the main product (stock minus minimum must be above zero),
            // computed with BigDecimal. Out-of-stock items show a substitute text instead of a
            // price.
            if (new BigDecimal(p.stockquantity).subtract(new BigDecimal(p.minstockquantity)).compareTo(BigDecimal.ZERO) > 0) {
                String calc = Api.calculatePrice(p.price, p.tax, p.vendortax);
                priceResult = Api.moneyFormat(calc) + " сум";
            } else {
                priceResult = getString(R.string.product_sample);
            }

            CharSequence pName = UI.html()
                    .v(p.name)
                    .html();

            setup.textView(R.id.name)
                    .setText(pName);

            // The price text is wrapped in the red-font markup on both sides before being
            // converted to HTML.
            CharSequence pPrice = UI.html()
                    .fRed()
                    .v(priceResult)
                    .fRed()
                    .html();

            setup.textView(R.id.price)
                    .setText(pPrice);

            // Same zero-padded thumbnail name as the main product, built from this recommended
            // product's fields.
            String picId = "0000000" + p.pic_id;
            String thumbUrl = String.format("http://shop.example/content/images/thumbs/%s_%s.%s",
                    picId.substring(picId.length() - 7, picId.length()), p.seofilename,
                    p.mimetype.split("/")[1]);

            Picasso.get()
                    .load(thumbUrl)
                    .placeholder(R.drawable.ic_launcher)
                    .into(setup.imageView(R.id.image));

            setup.imageView(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArgProductInfo arg = getArgProductInfo();
                    // Opens the tapped product with its own id while keeping the current
                    // payAfterShipping and categoryName. Its item list is the filtered list, so it
                    // also serves as the new screen's recommendations.
                    ArgProductInfo recomArg = new ArgProductInfo(p.id,
                            arg.payAfterShipping,
                            products,
                            arg.categoryName);
                    Mold.addContent(getActivity(), newInstance(recomArg));
                }
            });
            llRecom.addView(setup.view);
        }
    }

    /**
     * Replaces the pager content with the URLs from the image list and rebuilds one dot per URL,
     * marking the first active. An empty list leaves an empty pager and no dots.
     */
    private void productImageResult(MyArray<ProductImage> images) {

        MyArray<String> imageUrls = images.map(new MyMapper<ProductImage, String>() {
            @Override
            public String apply(ProductImage t) {
                return t.image;
            }
        });

        final ViewPager viewPager = vsRoot.id(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getActivity(), imageUrls));

        final LinearLayout ll = vsRoot.id(R.id.ll_image_round_row);

        ll.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            final ViewSetup setup = new ViewSetup(getActivity(), R.layout.e_image_round);
            setup.id(R.id.view).setBackgroundResource(R.drawable.image_round);

            ll.addView(setup.view);
        }
        // The guard avoids reading child 0 when the image list was empty.
        if (ll.getChildCount() > 0) {
            ll.getChildAt(0).findViewById(R.id.view).setBackgroundResource(R.drawable.image_round_active);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button always uses cart type "1"; the credit button goes to a separate check
        // that looks at cart type "3".
        switch (v.getId()) {
            case R.id.add_to_card:
                addToCard("1");
                break;
            case R.id.take_to_credit:
                takeToCredit();
                break;
        }
    }

    /**
     * Checks the requested quantity, adds any quantity of this product already in the stored cart
     * under type "3", and opens the credit screen only if that total fits the stock.
     */
    private void takeToCredit() {
        String prodCount = vsRoot.editText(R.id.product_count).getText().toString();
        if (TextUtils.isEmpty(prodCount)) {
            UI.alertError(getActivity(), getString(R.string.product_count_min));
            return;
        }
        // parseInt throws on non-integer text such as "1.5"; the empty case is handled above.
        if (Integer.parseInt(prodCount) <= 0) {
            UI.alertError(getActivity(), getString(R.string.product_count_min));
            return;
        }

        final ArgProductInfo arg = getArgProductInfo();
        final Product product = arg.items.find(arg.productId, Product.KEY_ADAPTER);

        try {
            Database db = Gateway.instance.getDatabase();
            MyArray<Card> cards = JsonInput.parse(db.value.card.get(), Card.JSON_ADAPTER.toArray());
            // Card entries are keyed by product id together with the cart type.
            Card card = cards.find(Card.getKey(arg.productId, "3"), Card.KEY_ADAPTER);

            if (card != null) {
                // prodCount becomes the combined quantity, e.g. 4 already in the cart plus 3 typed
                // gives "7", and this total is what the credit screen receives.
                prodCount = new BigDecimal(card.quantity).add(new BigDecimal(prodCount)).toPlainString();
            }

            BigDecimal qBD = new BigDecimal(prodCount);
            BigDecimal newProductQnt = new BigDecimal(product.stockquantity).subtract(qBD);
            // Stops when the total exceeds stock, e.g. stock 5 and total 7 gives -2. The message
            // includes the stock figure.
            if (newProductQnt.compareTo(BigDecimal.ZERO) < 0) {
                UI.appMsgAlert(getActivity(),
                        getString(R.string.card_product_count_error, product.stockquantity));
                return;
            }

        } catch (Exception ex) {
            // An exception while reading the stored cart is only printed, and the flow goes on to
            // open the credit screen with the count computed so far.
            System.out.println(ex.getMessage());
        }

        ESavdoApp.logEvent(String.format("Goods-\"%s\" credit", product.name));
        Mold.addContent(getActivity(), ProductCreditFragment.newInstance(new ArgCredit(product, prodCount)));
    }

    /**
     * Validates the quantity and checks it against stock together with the cart's existing
     * quantity. It applies the extra rules for cart type "4", then either stores the product
     * locally (no authorization) or posts it to the server.
     */
    private void addToCard(String shoppingcartid) {
        final String prodCount = vsRoot.editText(R.id.product_count).getText().toString();
        if (TextUtils.isEmpty(prodCount)) {
            UI.appMsgAlert(getActivity(), R.string.product_count_min);
            return;
        }
        if (Integer.parseInt(prodCount) <= 0) {
            UI.appMsgAlert(getActivity(), R.string.product_count);
            return;
        }

        final ArgProductInfo arg = getArgProductInfo();
        final Product product = arg.items.find(arg.productId, Product.KEY_ADAPTER);

        Database db = Gateway.instance.getDatabase();

        String updatedCount = prodCount;
        try {
            MyArray<Card> cards = JsonInput.parse(db.value.card.get(), Card.JSON_ADAPTER.toArray());

            // The lookup uses the cart type passed in, so quantities in other cart types are not
            // added to the total.
            Card card = cards.find(Card.getKey(arg.productId, shoppingcartid), Card.KEY_ADAPTER);

            //логика с картой
            if (card != null) {
                // updatedCount is the new total for this product, e.g. 2 in the cart plus 3 typed
                // gives "5"; prodCount still holds only the typed amount.
                updatedCount = new BigDecimal(card.quantity).add(new BigDecimal(prodCount)).toPlainString();
            }

            BigDecimal qBD = new BigDecimal(updatedCount);
            BigDecimal newProductQnt = new BigDecimal(product.stockquantity).subtract(qBD);
            // Same stock limit as for credit: a total above stock aborts with the stock figure in
            // the message.
            if (newProductQnt.compareTo(BigDecimal.ZERO) < 0) {
                UI.appMsgAlert(getActivity(),
                        getString(R.string.card_product_count_error, product.stockquantity));
                return;
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        // For cart type "4" every stored card must share this product's category, and a fourth
        // such card is refused. The count test uses == 3, so it only blocks when exactly three are
        // already present.
        if ("4".equals(shoppingcartid)) {
            MyArray<Card> card = JsonInput.parse(db.value.card.get(), Card.JSON_ADAPTER.toArray())
                    .filter(new MyPredicate<Card>() {
                        @Override
                        public boolean apply(Card t) {
                            return "4".equals(t.shoppingcarttypeid);
                        }
                    });

            MyArray<Card> card_other_cat = card.filter(new MyPredicate<Card>() {
                @Override
                public boolean apply(Card t) {
                    return !product.categoryid.equals(t.categoryid);
                }
            });

            // The warning names the category of the first mismatching card.
            if (card_other_cat.size() > 0) {
                String m = "Сервис предназначен для выбора товаров из одной категории. " +
                        "Вы выбрали товар из категории " +
                        card_other_cat.get(0).categoryname;
                UI.dialog().title(R.string.warning)
                        .message(m)
                        .positive(R.string.close, Util.NOOP)
                        .show(getActivity());
                return;
            } else if (card.size() == 3) {
                String m = "Сервис позволяет отобрать только 3 товара из одной категории";
                UI.dialog().title(R.string.warning)
                        .message(m)
                        .negative(R.string.close, Util.NOOP)
                        .show(getActivity());
                return;
            }
        }

        Gateway.instance.getUser();
        // Without authorization the product is written to the cart stored on the phone, then the
        // cart animation plays and the badge is refreshed when it ends. Nothing is sent to the
        // server.
        if (!Gateway.instance.isAuthorization()) {
            addProductToPhoneCart(product, updatedCount);
            ((MoldIndexActivity) getActivity()).showAnimationCard(image.getDrawable(), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIHelper.reloadCardCount();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return;
        }

        // The "pay now" analytics event is only sent for cart type "1" and records the typed
        // count, not the combined total.
        if ("1".equals(shoppingcartid)) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("Price", product.price);
                params.put("Count", prodCount);
                ESavdoApp.logEvent(String.format("Goods-\"%s\" pay now", product.name), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The server receives the combined total, so the request sets this product's quantity
        // rather than adding to it.
        AddCart addCart = new AddCart(product.id, shoppingcartid, updatedCount);
        String postData = JsonOutput.stringify(addCart, AddCart.JSON_ADAPTER);

        // Runs the request while a please-wait dialog is shown.
        UIHelper.jobMateExecuteWidthDialog(this,
                jobMate, ActionJob.newInstance("userSetJSON.jsp", postData), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject json = new JSONObject(result);

                            // Status "0" means success. The response's msg is then passed on to
                            // reloadCard, and any other status shows msg as an error.
                            if ("0".equals(json.getString("status"))) {

                                try {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("Price", product.price);
                                    params.put("Count", prodCount);
                                    ESavdoApp.logEvent(String.format("Goods-\"%s\" Add to card", product.name), params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                reloadCard(json.getString("msg"));

                            } else {
                                UI.alert(getActivity(), getString(R.string.error),
                                        json.getString("msg"));
                            }
                        } catch (Exception ex) {
                            // A malformed response, such as missing status or msg, surfaces as an
                            // error alert.
                            UI.alertError(getActivity(), ex);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        UI.alertError(getActivity(), error);
                    }
                });

    }

    /**
     * Replaces any stored card with the same key by the new one, so the stored quantity becomes
     * updatedCount instead of growing twice. For example, product A with 2 stored and a new total
     * of 5 leaves a single A entry with 5.
     */
    private void addProductToPhoneCart(Product product, String updatedCount) {
        Card card = product.parseToCard(updatedCount);

        Database db = Gateway.instance.getDatabase();
        MyArray<Card> cards = JsonInput.parse(db.value.card.get(), Card.JSON_ADAPTER.toArray());
        final Tuple2 key = Card.getKey(card);
        cards = cards.filter(new MyPredicate<Card>() {
            @Override
            public boolean apply(Card c) {
                return !key.equals(Card.getKey(c));
            }
        }).append(card);

        db.value.card.set(JsonOutput.stringify(cards, Card.JSON_ADAPTER.toArray()));
    }

    /**
     * Only for authorized users: fetches the server's cart list, stores the raw response as the
     * local cart, then plays the cart animation and refreshes the badge when it ends.
     */
    private void reloadCard(String successText) {

        if (!Gateway.instance.isAuthorization()) return;

        UIHelper.jobMateExecuteWidthDialog(this,
                jobMate, ActionJob.newInstance("userInfo.jsp?action=29", "card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        Database db = Gateway.instance.getDatabase();
                        db.value.card.set(result);

                        ((MoldIndexActivity) getActivity()).showAnimationCard(image.getDrawable(), new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                UIHelper.reloadCardCount();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable error) {
                        // On failure the stored cart is left unchanged and a generic retry message
                        // is shown.
                        UI.appMsgAlert(getActivity(), R.string.something_is_wrong_try_again);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops result delivery from pending jobs once the fragment is no longer visible, so
        // callbacks that use getActivity() are not run while the fragment is stopped.
        jobMate.stopListening();
    }

}
