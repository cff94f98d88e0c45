package android.content.pm;

import android.net.Uri;

/**
 * Compile-only stand-in for Android 4.x's hidden VerificationParams, which android-all 35 lacks.
 */
public class VerificationParams {

    public static final int NO_UID = -1;

    /**
     * Stores no arguments.
     */
    public VerificationParams(Uri verificationURI, Uri originatingURI, Uri referrer,
            int originatingUid, Object manifestDigest) {
    }
}
