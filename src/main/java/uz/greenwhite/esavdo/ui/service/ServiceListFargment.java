/*
 * Shows a grid of the services whose stid matches the serviceId in ArgServices, and opens a
 * payment screen for the tapped one. onActivityCreated builds the grid and requests the full
 * service list through jobMate with a progress dialog. On success, showServiceList filters that
 * list, drops repeated ids and hands it to the adapter. servicesList keeps the deduplicated list,
 * including every entry whose name contains ПЭС, while the adapter shows those entries collapsed
 * into one entry named ПЭС. The click handler reads the adapter for the tapped row and
 * servicesList for the ПЭС group.
 */
package uz.greenwhite.esavdo.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.common.ArgServicePay;
import uz.greenwhite.esavdo.common.ArgServices;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.service.pec.PecPayFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.CharSequenceUtil;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ServiceListFargment extends MyMoldContentFragment {

    /**
     * Stores services as the fragment's parcelable argument, which getArgServices reads back.
     */
    public static ServiceListFargment newInstance(ArgServices services) {
        return Mold.parcelableArgumentNewInstance(
                ServiceListFargment.class,
                services
        );
    }

    private ArgServices getArgServices() {
        return Mold.parcelableArgument(this);
    }

    private ViewSetup vsRoot;
    private ServicesItemAdapter adapter;
    private final JobMate jobMate = new JobMate();
    /**
     * Stays null until the first successful load, and the click handler skips the ПЭС branch while
     * it is null.
     */
    MyArray<Service> servicesList;

    @Override
    public
    @Nullable
    View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_services_list);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArgServices service = getArgServices();
        Mold.setTitle(getActivity(), service.title);

        GridView gridView = vsRoot.id(R.id.gallery);
        adapter = new ServicesItemAdapter(getActivity());
        gridView.setAdapter(adapter);

        // action=1 asks for the whole list, and the reply is parsed as a JSON array through
        // Service.JSON_ADAPTER. A parse or display error is shown as an error alert, and a failed
        // request as a message alert with the throwable's message.
        UIHelper.jobMateExecuteWidthDialog(this, this.jobMate,
                ActionJob.newInstance(
                        "payment.jsp?login=API_LOGIN&pass=API_PASSWORD&action=1",
                        "service_list"
                )
        ).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String result) {
                try {
                    showServiceList(JsonInput.parse(result, Service.JSON_ADAPTER.toArray()));
                } catch (Exception e) {
                    UI.alertError(getActivity(), e);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable t) {
                UI.appMsgAlert(getActivity(), t.getMessage());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Service item = adapter.getItem(position);
                ESavdoApp.logEvent(String.format("Services-\"%s\"", item.name));
                // Only the exact name "ПЭС" takes this branch, and showServiceList renames the
                // kept ПЭС entry to exactly that name. The group handed on holds every service in
                // servicesList whose name contains пэс in any letter case, not just the collapsed
                // entry.
                if ("ПЭС".equals(item.name)) {
                    if (servicesList != null) {
                        MyArray<Service> pes = servicesList.filter(new MyPredicate<Service>() {
                            @Override
                            public boolean apply(Service item) {
                                return CharSequenceUtil.containsIgnoreCase(item.name, "пэс");
                            }
                        });
                        ArgServicePay arg = new ArgServicePay(item, pes);
                        Mold.addContent(getActivity(), PecPayFragment.newInstance(arg));
                    }
                } else {
                    // Collects the adapter entries that share the tapped id. ServicePayFragment
                    // later looks the tapped id up in this group to choose its header image.
                    MyArray<Service> same = adapter.getItems().filter(new MyPredicate<Service>() {
                        @Override
                        public boolean apply(Service o) {
                            return item.id.equals(o.id);
                        }
                    });

                    ArgServicePay arg = new ArgServicePay(item, same);
                    Mold.addContent(getActivity(), ServicePayFragment.newInstance(arg));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first.
        UIHelper.reloadCardCount();
    }

    private void showServiceList(MyArray<Service> items) {
        final ArgServices args = getArgServices();
        // serviceId is compared as text, so a serviceId of 20 keeps only items whose stid is "20".
        items = items.filter(new MyPredicate<Service>() {
            @Override
            public boolean apply(Service item) {
                return item.stid.equals("" + args.serviceId);
            }
        });

        // Keeps the first item for each id as found through Service.KEY_ADAPTER, drops later ones
        // and keeps the original order.
        MyArray<Service> unique = MyArray.emptyArray();
        for (Service item : items) {
            if (unique.find(item.id, Service.KEY_ADAPTER) == null) {
                unique = unique.append(item);
            }
        }
        servicesList = unique;

        // All ПЭС services are shown as a single "ПЭС" entry
        items = unique.filter(new MyPredicate<Service>() {
            // The flag lives in this predicate instance, so it carries across calls: the first ПЭС
            // item passes, later ones are dropped, and non-ПЭС items always pass. For example, [A,
            // ПЭС-1, B, ПЭС-2] becomes [A, ПЭС-1, B].
            boolean first = false;

            @Override
            public boolean apply(Service item) {
                boolean ps = CharSequenceUtil.containsIgnoreCase(item.name, "ПЭС");
                if (ps && !first) {
                    first = true;
                    return true;
                } else {
                    return !ps;
                }
            }
        }).map(new MyMapper<Service, Service>() {
            @Override
            public Service apply(Service item) {
                // After the filter, at most one item still contains ПЭС, so only that item is
                // renamed. [A, ПЭС-1, B] becomes [A, ПЭС, B], and ПЭС is the name the click
                // handler tests for.
                if (CharSequenceUtil.containsIgnoreCase(item.name, "ПЭС")) {
                    return item.rename("ПЭС");
                }
                return item;
            }
        });
        adapter.setItems(items);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the request started through the same jobMate in onActivityCreated.
        this.jobMate.stopListening();
    }

}
