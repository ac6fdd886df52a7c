/*
 * Builds the user cabinet menu from a fixed list and routes each tap to its screen. Each row is a
 * Tuple3 of an integer id, a label and a drawable; the adapter methods draw the label and icon,
 * and onListItemClick switches on the id to open the matching fragment. Every tap first goes
 * through UIApi.showAouthDialog, and nothing opens when that returns true. Setting up the screen
 * also sets the title and logs an event.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.ui.MyMoldContentListFragment;
import uz.greenwhite.esavdo.ui.cabinet.AddressFragment;
import uz.greenwhite.esavdo.ui.cabinet.BankCardFragment;
import uz.greenwhite.esavdo.ui.cabinet.BasicDataFragment;
import uz.greenwhite.esavdo.ui.cabinet.CalculatorFragment;
import uz.greenwhite.esavdo.ui.cabinet.ChangePasswordFragment;
import uz.greenwhite.esavdo.ui.cabinet.MyOrderFragment;
import uz.greenwhite.esavdo.ui.cabinet.TouchIdFragment;
import uz.greenwhite.esavdo.ui.cabinet.VipClientFragment;
import uz.greenwhite.esavdo.ui.credit_order.COIndexFragment;
import uz.greenwhite.esavdo.ui.service_report.ServiceReportFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRUserDataFragment;
import uz.greenwhite.lib.Tuple3;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;

public class CabinetFragment extends MyMoldContentListFragment<Tuple3, CabinetFragment.ViewHolder> {

    public static CabinetFragment newInstance() {
        return new CabinetFragment();
    }

    /**
     * Ids for menu rows, used as keys both in ITEMS and in the switch in onListItemClick; the
     * order in which rows appear comes from ITEMS, not from these values.
     */
    public static final int BASIC_DATA = 1;
    public static final int CHANGE_PASWORD = 2;
    public static final int TOUCH_ID = 3;
    public static final int MY_ORDER = 4;
    public static final int BANK_CARDS = 5;
    public static final int ADDRESSES = 6;
    public static final int VIP_CARD = 7;
    public static final int ORDER_INSTALLMENT = 8;
    public static final int SUBMIT_YOU_APPLICATION = 9;
    public static final int SERVICE_REPORT = 10;
    public static final int CALCULATOR = 11;

    /**
     * Eight rows, in display order; each label is resolved once at class load, and the third
     * element is the icon resource. The first element must be an Integer and the second a String,
     * because onListItemClick and adapterPopulate cast them.
     */
    private static final MyArray<Tuple3> ITEMS = MyArray.from(
            new Tuple3(BASIC_DATA, Api.getString(R.string.basic_data), R.drawable.cabinetmain_info_36dp),
            new Tuple3(CHANGE_PASWORD, Api.getString(R.string.change_password), R.drawable.cabinetkey_36dp),
            new Tuple3(TOUCH_ID, Api.getString(R.string.touch_id), R.drawable.touchid_36dp),
            new Tuple3(MY_ORDER, Api.getString(R.string.my_order), R.drawable.cabinethistory_36dp),
            new Tuple3(BANK_CARDS, Api.getString(R.string.bank_cards), R.drawable.cabinetcards_36dp),
            new Tuple3(ADDRESSES, Api.getString(R.string.addresses), R.drawable.cabinetlocations_36dp),
            new Tuple3(ORDER_INSTALLMENT, Api.getString(R.string.order_in_installment), R.drawable.cabinetcredit_36dp),
            new Tuple3(CALCULATOR, Api.getString(R.string.cabinet_calculator), R.drawable.cabinetcalculator_36dp)
    );

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.cabinet);
        // Logged on every onActivityCreated call, including for a recreated fragment, not only the
        // first time the cabinet opens.
        ESavdoApp.logEvent("Onboarding-Cabinet");

        setListItems(ITEMS);
    }

    @Override
    protected void onListItemClick(Tuple3 item) {
        // The check runs before the switch, so while showAouthDialog returns true no row opens,
        // not even the coming-soon toast.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        // Unboxes the Integer id; a row whose id has no case falls through to the default branch.
        switch ((Integer) item.first) {
            case BASIC_DATA:
                Mold.addContent(getActivity(), BasicDataFragment.newInstance());
                break;
            case CHANGE_PASWORD:
                Mold.addContent(getActivity(), ChangePasswordFragment.newInstance());
                break;
            case BANK_CARDS:
                Mold.addContent(getActivity(), BankCardFragment.newInstance());
                break;
            case MY_ORDER:
                Mold.addContent(getActivity(), MyOrderFragment.newInstance());
                break;
            case ADDRESSES:
                Mold.addContent(getActivity(), AddressFragment.newInstance());
                break;
            case VIP_CARD:
                Mold.addContent(getActivity(), VipClientFragment.newInstance());
                break;
            case ORDER_INSTALLMENT:
                // This row opens through COIndexFragment.open instead of Mold.addContent; the
                // other cases add a new fragment to the activity's content.
                COIndexFragment.open(getActivity());
                break;
            case SUBMIT_YOU_APPLICATION:
                Mold.addContent(getActivity(), SRUserDataFragment.newInstance());
                break;
            case TOUCH_ID:
                Mold.addContent(getActivity(), TouchIdFragment.newInstance());
                break;
            case SERVICE_REPORT:
                Mold.addContent(getActivity(), ServiceReportFragment.newInstance());
                break;
            case CALCULATOR:
                Mold.addContent(getActivity(), CalculatorFragment.newInstance());
                break;
            default:
                // Short toast with the coming_soon string for any id not handled above.
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected ViewHolder adapterMakeHolder(View view) {
        final ViewHolder holder = new ViewHolder();
        holder.text = UI.id(view, R.id.text);
        holder.icon = UI.id(view, R.id.iv_icon);
        return holder;
    }

    @Override
    protected void adapterPopulate(ViewHolder holder, Tuple3 item) {
        holder.text.setText((String) item.second);
        holder.icon.setImageResource((Integer) item.third);
        // The icon is made visible on every bind; AboutFragment uses the same z_list_item layout
        // but never touches the icon.
        holder.icon.setVisibility(View.VISIBLE);
    }

    @Override
    protected int adapterGetLayoutResource() {
        return R.layout.z_list_item;
    }

    static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
