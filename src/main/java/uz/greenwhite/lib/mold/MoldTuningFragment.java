/*
 * Base for fragments shown in the end drawer. Once its activity is created it reports to the host
 * MoldActivity, which unlocks the end drawer for it. Drawer hooks do nothing by default.
 */
package uz.greenwhite.lib.mold;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class MoldTuningFragment extends Fragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MoldActivity, or the cast in MoldUtil.cast fails.
        MoldUtil.cast(getActivity()).onTuningActivityCreated(this);
    }

    public void onDrawerClosed() {
    }

    public void onDrawerOpened() {
    }
}
