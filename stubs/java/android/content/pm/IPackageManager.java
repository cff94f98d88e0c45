package android.content.pm;

import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Compile-only stand-in for the Android 4.x methods of the hidden package manager interface that
 * ZalrelioPackageInstaller calls. Under Robolectric android-all's own IPackageManager is loaded
 * instead, so these methods cannot run there.
 */
public interface IPackageManager extends IInterface {

    void installPackageWithVerification(Uri packageURI, IPackageInstallObserver observer,
            int flags, String installerPackageName, Uri verificationURI, Object manifestDigest)
            throws RemoteException;

    void installPackageWithVerificationAndEncryption(Uri packageURI,
            IPackageInstallObserver observer, int flags, String installerPackageName,
            VerificationParams verificationParams, Object encryptionParams) throws RemoteException;

    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags)
            throws RemoteException;

    void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int userId,
            int flags) throws RemoteException;

    abstract class Stub {
        public static IPackageManager asInterface(IBinder obj) {
            // A remote binder gives null here; real stubs wrap it in a proxy.
            return obj == null ? null
                    : (IPackageManager) obj.queryLocalInterface("android.content.pm.IPackageManager");
        }
    }
}
