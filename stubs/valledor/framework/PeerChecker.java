// Stand-in for the outside peer-check service of the shared-data framework (not part of this
// project). It answers from this device's PackageManager, at once and without any network.
package valledor.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.ArrayList;

import valledor.framework.sharedata.RemoteAppInfo;

public final class PeerChecker {
    /** Passed back to onUpdateList; listeners compare it by identity. */
    public static final String PEER_CHECK_TAG = "valledor.framework.PEER_CHECK";

    private final Context context;

    public PeerChecker(Context context) {
        this.context = context;
    }

    /**
     * For an installed package, reports one RemoteAppInfo with its name and first signing
     * certificate (null when it has none); for an unknown package, reports onFailed.
     */
    public void check(String pkgName, PeerCheckListener listener) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFailed();
            return;
        }
        Signature signature = null;
        if (info.signatures != null && info.signatures.length > 0) {
            signature = info.signatures[0];
        }
        ArrayList list = new ArrayList();
        list.add(new RemoteAppInfo(pkgName, signature));
        listener.onUpdateList(PEER_CHECK_TAG, list);
    }
}
