/*
 * Shows two card tabs with item counts and swaps a child fragment for the chosen tab. On each
 * start, a signed-in user's card list is fetched and stored in the database. The stored list is
 * then rebuilt into a fresh CardData, and a guest skips the fetch and rebuilds at once.
 * reloadContent sums quantities for the tab counters, picks a default tab and highlights its
 * header. Clicks go through showContent and activeHeader, and the child fragment is replaced only
 * when the tab type changes.
 */
package uz.greenwhite.esavdo.ui.card;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.collection.MyReducer;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CardFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * Runs the card-list request started in onStart; onStop stops listening to it.
     */
    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_card_info);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.truck);
        // Zero elevation drops the toolbar shadow above the tab header.
        ViewCompat.setElevation(((Toolbar) getActivity().findViewById(R.id.toolbar)), 0);
        vsRoot.id(R.id.card_pay).setOnClickListener(this);
        vsRoot.id(R.id.card_credit).setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        if (Gateway.instance.isAuthorization()) {
            // The fetched JSON replaces the stored card value before reloadContent, so the rebuilt
            // CardData presumably reads the fresh list.
            jobMate.execute(ActionJob.newInstance("userInfo.jsp?action=29", "card_list")).done(new Promise.OnDone<String>() {
                @Override
                public void onDone(String result) {
                    Gateway.instance.getDatabase().value.card.set(result);
                    reloadContent(true, true);
                }
            }).fail(new Promise.OnFail() {
                @Override
                public void onFail(Throwable e) {
                    // A failed fetch only shows the message; the counters keep their earlier
                    // values.
                    UI.appMsgAlert(getActivity(), e.getMessage());
                }
            });

        } else {
            reloadContent(true, true);
        }

        // Runs in both branches, right after the fetch is started or the guest content is rebuilt.
        UIHelper.reloadCardCount();

    }

    /**
     * reload forces a new CardData even if the activity already holds one; showContent decides
     * whether the tab view is chosen and refreshed.
     */
    public void reloadContent(boolean reload, boolean showContent) {
        CardData data = Mold.getData(getActivity());
        boolean reloaded = false;
        if (data == null || reload) {
            data = new CardData();
            Mold.setData(getActivity(), data);
            reloaded = true;
        }

        Integer pays = data.pay.reduce(0, new MyReducer<Integer, Card>() {
            @Override
            public Integer apply(Integer acc, Card item) {
                // Quantities are strings, so a non-numeric value makes parseInt throw here. For
                // example, quantities "2" and "3" give 5.
                return acc + Integer.parseInt(item.quantity);
            }
        });
        Integer credit = data.credit.reduce(0, new MyReducer<Integer, Card>() {
            @Override
            public Integer apply(Integer accumulator, Card item) {
                return accumulator + Integer.parseInt(item.quantity);
            }
        });
        vsRoot.textView(R.id.card_pay_count).setText(String.valueOf(pays));
        vsRoot.textView(R.id.card_credit_count).setText(String.valueOf(credit));

        // When a tab is already shown and the data was reused, only the counters change.
        if (getChildFragmentManager().findFragmentById(R.id.card_content) != null && !reloaded) {

            return;
        }

        int tab = R.id.card_pay;
        // Pay is the default tab; credit is chosen only when pay is empty and credit is not, e.g.
        // pays 0 and credit 4.
        if (pays == 0 && credit != 0) {
            tab = R.id.card_credit;
        }
        if (showContent) {
            // showContent keeps a pay tab already shown, so it is rebuilt from the new data here.
            Fragment shown = getChildFragmentManager().findFragmentById(R.id.card_content);
            if (shown instanceof CardPayFragment) ((CardPayFragment) shown).reload();
            showContent(tab);
            activeHeader(tab);
        }


    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the execute call in onStart, which issues a new request on every start.
        jobMate.stopListening();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.card_credit || v.getId() == R.id.card_pay) {
            showContent(v.getId());
            activeHeader(v.getId());
        }


    }

    /**
     * Highlights the chosen tab's title and underline and dims the other two, including the vip
     * tab; any other id changes nothing.
     */
    private void activeHeader(int tabId) {
        if (tabId == R.id.card_credit) {
            vsRoot.textView(R.id.card_credit_title).setTextColor(Api.getColor(R.color.app_color));
            vsRoot.textView(R.id.card_pay_title).setTextColor(Api.getColor(R.color.card_text_color));
            vsRoot.textView(R.id.card_vip_title).setTextColor(Api.getColor(R.color.card_text_color));
            vsRoot.id(R.id.credit_bottom_view).setBackgroundColor(Api.getColor(R.color.app_color));
            vsRoot.id(R.id.pay_bottom_view).setBackgroundColor(Color.parseColor("#ececec"));
            vsRoot.id(R.id.vip_bottom_view).setBackgroundColor(Color.parseColor("#ececec"));
        } else if (tabId == R.id.card_pay) {
            vsRoot.textView(R.id.card_pay_title).setTextColor(Api.getColor(R.color.app_color));
            vsRoot.textView(R.id.card_vip_title).setTextColor(Api.getColor(R.color.card_text_color));
            vsRoot.textView(R.id.card_credit_title).setTextColor(Api.getColor(R.color.card_text_color));
            vsRoot.id(R.id.pay_bottom_view).setBackgroundColor(Api.getColor(R.color.app_color));
            vsRoot.id(R.id.vip_bottom_view).setBackgroundColor(Color.parseColor("#ececec"));
            vsRoot.id(R.id.credit_bottom_view).setBackgroundColor(Color.parseColor("#ececec"));
        }
    }

    private void showContent(int id) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.card_content);
        Fragment newFragment = null;
        switch (id) {
            case R.id.card_credit:
                newFragment = CardCreditFragment.newInstance();
                // A tab of the same type already shown is kept as is, so repeated clicks don't
                // rebuild it.
                if (fragment instanceof CardCreditFragment) return;
                break;
            case R.id.card_pay:
                newFragment = CardPayFragment.newInstance();
                if (fragment instanceof CardPayFragment) return;
                break;
            default:
                break;
        }

        // Only reached for ids other than the two tab ids.
        if (newFragment == null) return;

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.card_content, newFragment)
                .commit();
    }

    @Override
    public boolean onBackPressed() {
        // Closes the whole activity and consumes the back press.
        getActivity().finish();
        return true;
    }
}
