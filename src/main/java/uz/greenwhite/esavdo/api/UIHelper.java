/*
 * Static Android UI helpers for fragments: filling an empty EditText with text on focus or click,
 * running a JobMate job behind a progress dialog, toggling password visibility from the right-hand
 * icon, and a cart badge shown in fragment menus. The badge is one ViewSetup kept in a static
 * field. addCardMenu builds it for the current activity. reloadCardCount rewrites its count from
 * the card JSON in the Gateway database, so it needs addCardMenu to have run first.
 */
package uz.greenwhite.esavdo.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.card.CardFragment;
import uz.greenwhite.esavdo.ui.card.CardIndexFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyReducer;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.job.ShortJob;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.mold.MoldIndexFragment;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public final class UIHelper {

    private UIHelper() {
    }

    /**
     * Installs a focus listener, which replaces any earlier one. When the field gains focus while
     * empty, the listener inserts text, then moves the cursor to its end 100 ms later through a
     * Handler on the current thread's looper. A field that already has text is left alone.
     */
    public static void pasteTextInFocus(final EditText et, final String text) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus && TextUtils.isEmpty(et.getText())) {
                    et.setText(text);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            et.setSelection(text.length());
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Click variant of the method above: on each click, an empty field gets text with the cursor
     * placed at its end at once, and existing input is kept.
     */
    public static void pasteTextInClick(final EditText et, final String text) {
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(et.getText())) {
                    et.setText(text);
                    et.setSelection(text.length());
                }
            }
        });
    }

    public static <R> Promise<R> jobMateExecuteWidthDialog(Fragment fragment, JobMate mate, ShortJob<R> job) {
        return jobMateExecuteWidthDialog(fragment, mate, job, uz.greenwhite.esavdo.R.string.loading);
    }

    public static <R> Promise<R> jobMateExecuteWidthDialog(Fragment fragment, JobMate mate, ShortJob<R> job, int textRes) {
        return jobMateExecuteWidthDialog(fragment, mate, job, fragment.getString(textRes));
    }

    /**
     * Shows a ProgressDialog on the fragment's activity and then runs job through mate. The done,
     * fail and always callbacks all dismiss the dialog, so it closes whichever way the job ends.
     * The same promise is returned so callers can attach their own handlers.
     */
    public static <R> Promise<R> jobMateExecuteWidthDialog(Fragment fragment, JobMate mate, ShortJob<R> job, CharSequence message) {
        final ProgressDialog pd = new ProgressDialog(fragment.getActivity());
        pd.setMessage(message);
        pd.show();

        Promise<R> promise = mate.execute(job);
        promise.done(new Promise.OnDone<R>() {
            @Override
            public void onDone(R result) {
                pd.dismiss();
            }
        });
        promise.fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                pd.dismiss();
            }
        });
        promise.always(new Promise.OnAlways<R>() {
            @Override
            public void onAlways(boolean ok, R result, Throwable e) {
                pd.dismiss();
            }
        });

        return promise;
    }


    /**
     * The cart view is built once per activity and shared by every fragment of it that calls
     * addCardMenu.
     */
    private static ViewSetup vsCard;

    public static void addCardMenu(MoldContentFragment fragment) {
        fragment.addMenu(fragment.getString(R.string.truck), cardView(fragment.getActivity()));
    }

    public static void addCardMenu(MoldIndexFragment fragment) {
        fragment.addMenu(fragment.getString(R.string.truck), cardView(fragment.getActivity()));
    }

    /** The shared cart view, built again when it belongs to another activity. */
    private static View cardView(Activity activity) {
        // A view belongs to the activity it was inflated in, so a cached badge from another
        // activity (compared by identity) is rebuilt rather than reused.
        if (vsCard == null || vsCard.view.getContext() != activity) {
            vsCard = getCardView(activity);
        }
        return vsCard.view;
    }

    /**
     * Re-reads the stored cards and sums their quantity strings as BigDecimal, so "2" and "3" give
     * 5. It then writes the total into the shared badge.
     */
    public static void reloadCardCount() {
        MyArray<Card> list = JsonInput.parse(Gateway.getInstance().getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray());
        BigDecimal quantity = list.reduce(BigDecimal.ZERO, new MyReducer<BigDecimal, Card>() {
            @Override
            public BigDecimal apply(BigDecimal result, Card item) {
                return result.add(new BigDecimal(item.quantity));
            }
        });

        vsCard.textView(R.id.card_count).setText(String.valueOf(quantity));
    }

    /**
     * Builds a fresh badge from layout e_card and sums the quantities with Integer.parseInt. It
     * then tints the cart icon silver and uses 10 sp text for totals below 10 (such as 7).
     */
    private static ViewSetup getCardView(final Activity activity) {
        MyArray<Card> list = JsonInput.parse(Gateway.getInstance().getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray());
        Integer quantity = list.reduce(0, new MyReducer<Integer, Card>() {
            @Override
            public Integer apply(Integer result, Card item) {
                return result + Integer.parseInt(item.quantity);
            }
        });

        ViewSetup vs = new ViewSetup(activity, R.layout.e_card);

        vs.imageView(R.id.card_icon).setImageDrawable(
                UI.changeDrawableColor(activity,
                        R.drawable.z_ic_card_24dp,
                        R.color.silver));
        if (quantity < 10) {
            vs.textView(R.id.card_count).setTextSize(10);
        }

        vs.textView(R.id.card_count).setText(String.valueOf(quantity));
        // Clicking the badge opens the cart index unless the current content fragment is already a
        // CardFragment.
        vs.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Mold.getContentFragment(activity) instanceof CardFragment) {
                    return;
                }
                CardIndexFragment.open(activity);
            }
        });
        return vs;
    }

    /**
     * Puts the eye icon on the right and toggles the input type on each release over it. The flag
     * starts true, so the first tap switches to plain TYPE_CLASS_TEXT and the next back to the
     * password variation.
     */
    public static void passwordEditText(final EditText editText) {
        editText.setCompoundDrawablesWithIntrinsicBounds(0,
                0, R.drawable.ic_remove_red_eye_white_24dp, 0);
        editText.setOnTouchListener(new View.OnTouchListener() {
            boolean hidePassword = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()== MotionEvent.ACTION_UP){
                    // Touch landed on the right-hand drawable
                    if (event.getRawX() >= editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width()) {
                        if (hidePassword) {
                            editText.setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, R.drawable.ic_remove_red_eye_white_24dp, 0);
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        else {
                            editText.setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, R.drawable.ic_remove_red_eye_white_24dp, 0);
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_CLASS_TEXT);

                        }
                        hidePassword = !hidePassword;

                        // Consuming the release stops the EditText from handling a tap on the
                        // icon. Other touches return false and are handled normally.
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
