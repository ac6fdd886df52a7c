/*
 * Decides fingerprint readiness by asking FingerprintManagerCompat and KeyguardManager. Callers
 * only get the result by comparing it against a state through isSensorStateAt.
 */
package uz.greenwhite.esavdo.common.finger_print;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Tells whether fingerprint sign-in can be used: READY needs fingerprint hardware, a secured lock
 * screen and at least one enrolled fingerprint.
 */
public class FingerprintUtils {

    public enum mSensorState {
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }

    /**
     * The device is checked again on every call, so a lock screen set or a finger enrolled in the
     * meantime counts at once.
     */
    public static boolean isSensorStateAt(mSensorState state, Context context) {
        return checkSensorState(context) == state;
    }

    // The checks run in this order, so the first one that fails names the state.
    private static mSensorState checkSensorState(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        if (!fingerprintManager.isHardwareDetected()) {
            return mSensorState.NOT_SUPPORTED;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager is treated like a lock screen that is not secured.
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            return mSensorState.NOT_BLOCKED;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return mSensorState.NO_FINGERPRINTS;
        }
        return mSensorState.READY;
    }
}
