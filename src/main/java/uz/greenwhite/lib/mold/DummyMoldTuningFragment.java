package uz.greenwhite.lib.mold;

/**
 * Empty placeholder for the end drawer when the content has no tuning fragment. The drawer stays
 * locked while it is shown.
 */
public class DummyMoldTuningFragment extends MoldTuningFragment {
}
