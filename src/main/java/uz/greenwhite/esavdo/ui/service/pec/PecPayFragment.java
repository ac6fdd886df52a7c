/*
 * Shows a utility-payment form where the user picks a region and a rayon, enters an account code
 * and an amount, and then moves on to the bank-card screen. onActivityCreated builds the region
 * spinner from the argument's services and the rayon spinner from PecApi.ITEMS, and wires a
 * listener that rebuilds the rayon list when the region changes. It binds all four inputs through
 * a VPec. pay() reads that same VPec to check the amount, assemble the payment fields and open
 * ServiceBankCardFragment.
 */
package uz.greenwhite.esavdo.ui.service.pec;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.bean.PecBean;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.bean.request.ServicePay;
import uz.greenwhite.esavdo.common.ArgServiceBankCard;
import uz.greenwhite.esavdo.common.ArgServicePay;
import uz.greenwhite.esavdo.common.widget.MoneyWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.service.ServiceBankCardFragment;
import uz.greenwhite.esavdo.ui.service.pec.variable.VPec;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.variable.SpinnerOption;
import uz.greenwhite.lib.variable.ValueSpinner;
import uz.greenwhite.lib.variable.ValueString;
import uz.greenwhite.lib.view_setup.ModelChange;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class PecPayFragment extends MyMoldContentFragment {

    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;
    private VPec vPec;

    /**
     * Stores the argument as a parcelable so getArgServicePay can read it back after the fragment
     * is recreated.
     */
    public static PecPayFragment newInstance(ArgServicePay argServicePay) {
        return Mold.parcelableArgumentNewInstance(PecPayFragment.class, argServicePay);
    }

    public ArgServicePay getArgServicePay() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view setup is kept in a field because onActivityCreated and its listeners look up
        // and bind the spinners, fields and button through it.
        vsRoot = new ViewSetup(inflater, container, R.layout.e_service_pec_pay);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArgServicePay arg = getArgServicePay();
        Mold.setTitle(getActivity(), arg.service.name);
        // region options
        MyArray<SpinnerOption> region = arg.items.map(new MyMapper<Service, SpinnerOption>() {
            @Override
            public SpinnerOption apply(Service service) {
                return new SpinnerOption(service.essprefix, service.name, service);
            }
        });
        SpinnerOption regionSelect = region.get(0);
        // rayon options of the first region
        final SpinnerOption finalRegionSelect = regionSelect;
        // This first rayon list only seeds the VPec. The region listener's notifyListeners() call
        // further down runs straight away and replaces it with a list built the same way.
        MyArray<SpinnerOption> rayon = PecApi.ITEMS.filter(new MyPredicate<PecBean>() {
            @Override
            public boolean apply(PecBean pecBean) {
                // A rayon belongs to a region when perix equals the region option id.
                return pecBean.perix.equals("" + finalRegionSelect.getId());
            }
        }).map(new MyMapper<PecBean, SpinnerOption>() {
            @Override
            public SpinnerOption apply(PecBean pecBean) {
                return new SpinnerOption(pecBean.soato, pecBean.name, pecBean);
            }
        });
        // init Variable
        ValueSpinner vRegion = new ValueSpinner(region, regionSelect);
        // The rayon spinner starts on the first option, so the chosen region needs at least one
        // matching PecBean, or get(0) fails.
        final ValueSpinner vRayon = new ValueSpinner(rayon, rayon.get(0));
        vPec = new VPec(vRegion, vRayon, new ValueString(50), new ValueString(50));
        // bind
        vsRoot.bind(R.id.sp_region, vPec.region);
        vsRoot.bind(R.id.sp_rayon, vPec.rayon);
        vsRoot.bind(R.id.et_facial, vPec.facial);
        vsRoot.bind(R.id.et_price, vPec.sum);
        // setup
        vsRoot.editText(R.id.et_price).addTextChangedListener(new MoneyWatcher());
        // add listeners
        vsRoot.model(R.id.sp_region).add(new ModelChange() {
            @Override
            public void onChange() {
                // Rayons are matched by comparing each PecBean's perix with the selected region
                // option's id turned into a string, the same test as the first list.
                final SpinnerOption selectedRegion = vPec.region.getValue();
                MyArray<SpinnerOption> list = PecApi.ITEMS.filter(new MyPredicate<PecBean>() {
                    @Override
                    public boolean apply(PecBean pecBean) {
                        return pecBean.perix.equals("" + selectedRegion.getId());
                    }
                }).map(new MyMapper<PecBean, SpinnerOption>() {
                    @Override
                    public SpinnerOption apply(PecBean pecBean) {
                        return new SpinnerOption(pecBean.soato, pecBean.name, pecBean);
                    }
                });

                // A new ValueSpinner replaces the old one instead of changing its options. The
                // rebind then points sp_rayon at the new variable, and the selection resets to the
                // region's first rayon.
                vPec.setRayon(new ValueSpinner(list, list.get(0)));
                vsRoot.bind(R.id.sp_rayon, vPec.rayon);
            }
        }).notifyListeners();
        // picture
        Service service = arg.items.find(arg.service.id, Service.KEY_ADAPTER);
        final String url = String.format("https://shop.example/service/cabinet/images/services/%s.jpg", service.service_id);
        Picasso.get().load(url).placeholder(R.drawable.ic_launcher).into(vsRoot.imageView(R.id.service_image));
        // pay
        vsRoot.id(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

    }

    private void pay() {
        // When the auth check returns true, it has shown its dialog and the payment stops here.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        // validate the amount format
        try {
            // This only checks the amount, with spaces removed first. For example, "12 500"
            // becomes "12500" and parses. An empty or non-numeric text makes BigDecimal throw,
            // which shows the format alert and returns.
            String text = vPec.sum.getValue();
            text = text.replace(" ", "");
            new BigDecimal(text);
        } catch (Exception e) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_money_format);
            return;
        }
        // These are the fields sent with the payment: the selected rayon option's code, the
        // account code exactly as typed, and the amount without spaces.
        MyArray<ServicePay> servicePays = MyArray.from(new ServicePay[]{
                new ServicePay("soato", vPec.rayon.getValue().code),
                new ServicePay("customer_code", vPec.facial.getValue()),
                new ServicePay("summa", vPec.sum.getValue().replace(" ", ""))
        });
        // The service passed on is the selected region's tag, not arg.service. Its id and name are
        // used for the logged event and for the bank-card argument.
        Service service = (Service) vPec.region.getValue().tag;
        Map<String, String> params = new HashMap<>();
        params.put("Amount", vPec.sum.getValue().replace(" ", ""));
        ESavdoApp.logEvent(String.format("Services-\"%s\" payment started", service.name), params);
        Mold.addContent(getActivity(), ServiceBankCardFragment.newInstance(new ArgServiceBankCard(service.id, service, servicePays)));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

}
