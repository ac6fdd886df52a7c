/*
 * Shows the details of one order passed in as a parcelable argument, and refuses to load anything
 * until the user is authorized. After the auth check it starts three independent requests on the
 * shared jobMate: the user's addresses, a list of methods matched against the order's payment
 * method, and the order's products. Each request fills its own view when it finishes, so they may
 * complete in any order, and any failure is shown as an alert. The delivery method and the totals
 * come straight from the argument and are filled without waiting for the network. onStop stops
 * listening on the same jobMate that the three requests were started on.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.bean.OrderProduct;
import uz.greenwhite.esavdo.bean.ShipingMethod;
import uz.greenwhite.esavdo.common.ArgOrderInfo;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class MyOrderInfoFragment extends MyMoldContentFragment {

    /**
     * Shared by all three requests started in onActivityCreated; onStop calls stopListening on
     * this same instance.
     */
    private final JobMate jobMate = new JobMate();
    /**
     * Assigned in onCreateView; every show method writes through it, so those methods can only run
     * after the view exists.
     */
    private ViewSetup vsRoot;

    /**
     * The argument is stored by Mold and read back through getArgOrderInfo, which each show method
     * calls again rather than keeping a field.
     */
    public static MyOrderInfoFragment newInstance(ArgOrderInfo argOrderInfo) {
        return Mold.parcelableArgumentNewInstance(MyOrderInfoFragment.class, argOrderInfo);
    }

    public ArgOrderInfo getArgOrderInfo() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_my_order_info);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle(getActivity(), R.string.order_info);

        final ArgOrderInfo argOrderInfo = getArgOrderInfo();

        // When unauthorized the method returns here, so no request is started and even the locally
        // known delivery and total texts stay unfilled.
        if (!Gateway.instance.isAuthorization()) {
            showAuthDialog();
            return;
        }

        jobMate.execute(ActionJob
                .newInstance("userInfo.jsp?action=8", "address"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(@NonNull String result) {
                        // The whole address list is parsed; showAddress then picks the billing and
                        // delivery entries out of it by id.
                        showAddress(JsonInput.parse(result, Address.JSON_ADAPTER.toArray()));
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(@NonNull Throwable e) {
                        UI.appMsgAlert(getActivity(), e.getMessage());
                    }
                });

        // Although tagged "shiping_method", this list is used to resolve the order's payment
        // method name in showShipingMethod.
        jobMate.execute(ActionJob
                .newInstance("setings.jsp?73eb65ec486bd1ac4afd696002089508=88f0f5300adf1a72d2e1fcfb7ed7fa01&1a0c96ff8c269c287f7388333e430336=11a54707b0f52afebe20afa0e60c5d8e&action=1", "shiping_method"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(@NonNull String result) {
                        showShipingMethod(JsonInput.parse(result, ShipingMethod.JSON_ADAPTER.toArray()));
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(@NonNull Throwable e) {
                        UI.appMsgAlert(getActivity(), e.getMessage());
                    }
                });

        // Only this request depends on the order, through its id appended to the query string.
        jobMate.execute(ActionJob
                .newInstance("userInfo.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=15&id=" + argOrderInfo.order.id, "order_product"))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(@NonNull String result) {
                        showOrderProduct(JsonInput.parse(result, OrderProduct.JSON_ADAPTER.toArray()));
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(@NonNull Throwable e) {
                        UI.appMsgAlert(getActivity(), e.getMessage());
                    }
                });

        // Filled from the argument immediately, so this text appears even if every request fails.
        String deliver_method = getString(R.string.deliver_method);
        String shippingmethod = argOrderInfo.order.shippingmethod;
        vsRoot.textView(R.id.info_process_deliver).setText(Html.fromHtml("<b>" + deliver_method + "</b><br/>" + shippingmethod));

        String ordertax = Api.moneyFormat(argOrderInfo.order.ordertax);
        String ordertotal = Api.moneyFormat(argOrderInfo.order.ordertotal);
        // The delivery line is always rendered as 0 for every order. Service is ordertax and the
        // total is ordertotal, both formatted by Api.moneyFormat, and the labels are literals
        // rather than string resources.
        vsRoot.textView(R.id.info_total).setText(Html.fromHtml(
                "Доставка: 0 сум<br/>" +
                        "Сервис: " + ordertax + " сум<br/>" +
                        "Всего: " + ordertotal + " сум"
        ));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return to this screen, not only on first creation.
        UIHelper.reloadCardCount();
    }

    private void showOrderProduct(MyArray<OrderProduct> orderProducts) {
        LinearLayout ll_order_product = vsRoot.id(R.id.ll_order_product);
        // Cleared first so that a second result does not append duplicate rows; an empty array
        // leaves the list empty.
        ll_order_product.removeAllViews();
        for (OrderProduct orderProduct : orderProducts) {
            ViewSetup vsitem = new ViewSetup(getActivity(), R.layout.e_my_order_product_row);
            vsitem.textView(R.id.name).setText(orderProduct.name);
            vsitem.textView(R.id.price).setText(orderProduct.getPrice());
            // Picasso loads the image asynchronously and shows the launcher icon until it arrives
            // or if it fails.
            Picasso.get().load(orderProduct.image).placeholder(R.drawable.ic_launcher).into(vsitem.imageView(R.id.image));
            ll_order_product.addView(vsitem.view);
        }
    }

    private void showShipingMethod(MyArray<ShipingMethod> shipingMethods) {
        ArgOrderInfo argOrderInfo = getArgOrderInfo();
        // The system name is trimmed before the key lookup, so surrounding whitespace in the
        // order's value does not prevent a match. With no match the pay-method text keeps its
        // layout content.
        final ShipingMethod shipingMethod = shipingMethods.find(argOrderInfo.order.paymentmethodsystemname.trim(), ShipingMethod.KEY_ADAPTER);
        if (shipingMethod == null) return;

        String payment_method = getString(R.string.payment_method);
        String name = shipingMethod.name;
        vsRoot.textView(R.id.info_process_pay).setText(Html.fromHtml("<b>" + payment_method + "</b><br/>" + name));
    }

    private void showAddress(MyArray<Address> addresses) {
        final ArgOrderInfo argOrderInfo = getArgOrderInfo();
        // The billing entry is matched by order.address.id and the delivery entry by
        // shippingaddressid; both can resolve to the same address. An id absent from the list
        // leaves that view unchanged.
        final Address addressPay = addresses.find(argOrderInfo.order.address.id, Address.KEY_ADAPTER);
        final Address addressDeliver = addresses.find(argOrderInfo.order.shippingaddressid, Address.KEY_ADAPTER);

        if (addressPay != null) {
            String who_pays = getString(R.string.who_pays);
            String lastname = addressPay.lastName;
            String firstName = addressPay.firstName;
            String email = getString(R.string.email);
            String emailValue = addressPay.email;
            String phone = getString(R.string.phone);
            String phoneValue = addressPay.phone;
            String addr2 = addressPay.address2;
            String addr1 = addressPay.address1;
            // The lines are a bold header, last and first name, email, phone, then address2 before
            // address1.
            vsRoot.textView(R.id.info_pay).setText(Html.fromHtml("<b>" + who_pays + "</b><br/>" + lastname + " " + firstName + "<br/>" + email + ": " + emailValue + "<br/>" + phone + ": " + phoneValue + "<br/>" + addr2 + "<br/>" + addr1));
        }

        if (addressDeliver != null) {
            String to_deliver = getString(R.string.to_deliver);
            String lastname = addressDeliver.lastName;
            String firstName = addressDeliver.firstName;
            String email = getString(R.string.email);
            String emailValue = addressDeliver.email;
            String phone = getString(R.string.phone);
            String phoneValue = addressDeliver.phone;
            String addr2 = addressDeliver.address2;
            String addr1 = addressDeliver.address1;
            // Same layout as the billing block; only the header string differs.
            vsRoot.textView(R.id.info_deliver).setText(Html.fromHtml("<b>" + to_deliver + "</b><br/>" + lastname + " " + firstName + "<br/>" + email + ": " + emailValue + "<br/>" + phone + ": " + phoneValue + "<br/>" + addr2 + "<br/>" + addr1));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the requests started in onActivityCreated and is called whenever the fragment
        // stops.
        jobMate.stopListening();
    }
}
