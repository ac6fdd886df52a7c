/*
 * Lets the user turn fingerprint login on or off. The switch is checked exactly when an encrypted
 * credential string is stored in preferences. Enabling it turns the current user's phone and
 * password into a TouchID string, encrypts it with CryptoUtils and stores the result. Disabling
 * it, or finding the sensor not ready, stores an empty string instead. The fingerprint icon always
 * mirrors the switch state.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.TouchID;
import uz.greenwhite.esavdo.common.finger_print.CryptoUtils;
import uz.greenwhite.esavdo.common.finger_print.FingerprintUtils;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class TouchIdFragment extends MoldContentFragment {

    private ViewSetup vsRoot;

    public static TouchIdFragment newInstance() {
        return new TouchIdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_touch_id);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle(getActivity(), R.string.touch_id);

        String encriptPassword = Gateway.instance.getPrefValue().encriptPassword.get();
        boolean readyStateFingerApp = FingerprintUtils.isSensorStateAt(FingerprintUtils.mSensorState.READY, getActivity());

        // A sensor that is not ready clears the stored value, and the local copy is blanked too so
        // the switch below shows as unchecked.
        if (!readyStateFingerApp) {
            removeEncriptPassword();
            encriptPassword = "";
        }

        // The listener is detached before the initial setChecked so that restoring the saved state
        // does not trigger generateNewKey or a removal. It is attached again right afterwards.
        vsRoot.compoundButton(R.id.cb_enable_touch_id).setOnCheckedChangeListener(null);
        vsRoot.compoundButton(R.id.cb_enable_touch_id).setEnabled(readyStateFingerApp);
        vsRoot.compoundButton(R.id.cb_enable_touch_id).setChecked(!TextUtils.isEmpty(encriptPassword));
        vsRoot.compoundButton(R.id.cb_enable_touch_id).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isEnable) {
                if (isEnable) {
                    generateNewKey();
                } else {
                    removeEncriptPassword();
                    changeIcon();
                }
            }
        });

        changeIcon();
    }

    public void generateNewKey() {
        // The sensor is checked again because its state can change after the screen was opened.
        if (FingerprintUtils.isSensorStateAt(FingerprintUtils.mSensorState.READY, getActivity())) {
            User user = Gateway.instance.getUser();
            TouchID touchID = new TouchID(user.phone, user.password);
            String result = TouchID.stringify(touchID);
            // The existing key alias is removed before encoding, and the newly encoded value then
            // overwrites any string stored earlier.
            CryptoUtils.removeKeyAlias();
            String encoded = CryptoUtils.encode(result);
            Gateway.instance.getPrefValue().encriptPassword.set(encoded);
            // When reached from the listener the box is already checked, so CompoundButton fires
            // no further change callback and nothing re-enters this method.
            vsRoot.compoundButton(R.id.cb_enable_touch_id).setChecked(true);
            changeIcon();
            // The dialog cannot be dismissed by cancelling; its only button closes this screen.
            UI.dialog().title("")
                    .cancelable(false)
                    .message(R.string.touch_id_success_enable)
                    .positive(R.string.ok, new Command() {
                        @Override
                        public void apply() {
                            Mold.popContent(getActivity());
                        }
                    }).show(getActivity());
        } else {
            // If the box was checked, unchecking it fires the listener's else branch, which
            // already clears the value and updates the icon. The two calls below repeat that with
            // the same result.
            vsRoot.compoundButton(R.id.cb_enable_touch_id).setChecked(false);
            removeEncriptPassword();
            changeIcon();
        }
    }

    private void changeIcon() {
        boolean is_checked = vsRoot.compoundButton(R.id.cb_enable_touch_id).isChecked();
        vsRoot.imageView(R.id.iv_finger).setImageResource(is_checked ? R.drawable.finger_on : R.drawable.finger_off);
    }

    public void removeEncriptPassword() {
        // An empty string means disabled; onActivityCreated reads it back with TextUtils.isEmpty.
        Gateway.instance.getPrefValue().encriptPassword.set("");
    }
}
