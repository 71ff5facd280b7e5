/*
 * Static check that an installed package is signed by one given certificate, using the signer list
 * PackageManager returns for GET_SIGNATURES. It fails closed: a missing package, a missing
 * certificate or an empty signer list all give false.
 */
package valledor.framework.security.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureChecker {

    private SignatureChecker() {
    }

    /**
     * True when pkg is installed and signed by exactly the given certificate. False for an unknown
     * package, a null certificate, an unsigned package, or any other or additional signer.
     */
    public static boolean check(Context context, String pkg, Signature signature) {
        if (signature == null) {
            return false;
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.signatures == null || info.signatures.length == 0) {
            return false;
        }
        // Every signer must equal the expected certificate, so a package signed by A and B fails a
        // check against A alone.
        for (Signature installed : info.signatures) {
            if (!signature.equals(installed)) {
                return false;
            }
        }
        return true;
    }
}
