/*
 * Services screen, showing fixed category tiles and a strip of recently used services.
 * onActivityCreated wires each of five tiles to open a service list filtered by a numeric category
 * code, and logs the tap by that category's label. Every onStart rebuilds the recent strip from
 * the JSON list kept in the local database. Each recent entry shows a remotely loaded image and
 * opens the pay screen for that one service.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.common.ArgServicePay;
import uz.greenwhite.esavdo.common.ArgServices;
import uz.greenwhite.esavdo.ui.service.ServiceListFargment;
import uz.greenwhite.esavdo.ui.service.ServicePayFragment;
import uz.greenwhite.lib.Tuple3;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ServicesFragment extends Fragment {

    private ViewSetup vsRoot;
    /**
     * Each tuple holds a drawable id, a category code and a label. The codes and labels match the
     * SparseArray built in onActivityCreated and the codes passed by the five tile listeners, so a
     * change to one must be copied to the others.
     */
    public static final MyArray<Tuple3> ITEMS = MyArray.from(new Tuple3[]{
            new Tuple3(R.drawable.comunication, 20, "Сотовая связь, АТС, ГТС"),
            new Tuple3(R.drawable.internet, 30, "Интернет и IP телефония"),
            new Tuple3(R.drawable.utility, 100, "Коммунальные услуги"),
            new Tuple3(R.drawable.tv, 160, "Цифровое телевидение"),
            new Tuple3(R.drawable.other, 9999, "Другие..."),

    });

    public static ServicesFragment newInstance() {
        return new ServicesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_services);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ESavdoApp.logEvent("Services-Launched");

        // Maps category code to label only for building analytics event names. For example, a tap
        // on tile 3 logs Services-"Коммунальные услуги" and then opens the list with code 100.
        final SparseArray<String> array = new SparseArray<>();
        array.put(20, "Сотовая связь, АТС, ГТС");
        array.put(30, "Интернет и IP телефония");
        array.put(100, "Коммунальные услуги");
        array.put(160, "Цифровое телевидение");
        array.put(9999, "Другие...");

        // The tiles are bound by fixed view ids from service_ll_1 to service_ll_5. Each passes an
        // empty string and its category code to ServiceListFargment.
        vsRoot.id(R.id.service_ll_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESavdoApp.logEvent(String.format("Services-\"%s\"", array.get(20)));
                Mold.addContent(getActivity(), ServiceListFargment.newInstance(new ArgServices("", 20)));
            }
        });
        vsRoot.id(R.id.service_ll_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESavdoApp.logEvent(String.format("Services-\"%s\"", array.get(30)));
                Mold.addContent(getActivity(), ServiceListFargment.newInstance(new ArgServices("", 30)));
            }
        });
        vsRoot.id(R.id.service_ll_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESavdoApp.logEvent(String.format("Services-\"%s\"", array.get(100)));
                Mold.addContent(getActivity(), ServiceListFargment.newInstance(new ArgServices("", 100)));
            }
        });
        vsRoot.id(R.id.service_ll_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESavdoApp.logEvent(String.format("Services-\"%s\"", array.get(160)));
                Mold.addContent(getActivity(), ServiceListFargment.newInstance(new ArgServices("", 160)));
            }
        });
        vsRoot.id(R.id.service_ll_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESavdoApp.logEvent(String.format("Services-\"%s\"", array.get(9999)));
                Mold.addContent(getActivity(), ServiceListFargment.newInstance(new ArgServices("", 9999)));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The strip is rebuilt here rather than in onActivityCreated, so a service paid for on a
        // pushed screen shows up when this fragment starts again.
        showLastService();
    }

    private void showLastService() {
        LinearLayout ll = vsRoot.id(R.id.ll_horizontal_service);
        // The old children are cleared first, because onStart runs on every return to this screen
        // and the entries would otherwise pile up.
        ll.removeAllViews();
        // The stored serviceList value is parsed as a JSON array of Service objects.
        MyArray<Service> lastList = JsonInput.parse(Gateway.instance.getDatabase().value.serviceList.get(), Service.JSON_ADAPTER.toArray());
        // With no stored services the whole strip is hidden and no rows are inflated.
        if (lastList.isEmpty()) {
            ll.setVisibility(View.GONE);
            return;
        }
        for (final Service s : lastList) {
            ViewSetup v = new ViewSetup(getActivity(), R.layout.z_service_image_row);

            // Each image is fetched by the service's service_id with Picasso. The launcher icon
            // shows until the download finishes or when it fails.
            Picasso.get()
                    .load(String.format("https://shop.example/service/cabinet/images/services/%s.jpg", s.service_id))
                    .placeholder(R.drawable.ic_launcher)
                    .into(v.imageView(R.id.image));

            v.id(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pay screen gets the tapped service both as the selected item and as a
                    // one-element list.
                    Mold.addContent(getActivity(),
                            ServicePayFragment.newInstance(new ArgServicePay(s, MyArray.from(new Service[]{s}))));
                }
            });

            ll.addView(v.view);
        }
    }
}
