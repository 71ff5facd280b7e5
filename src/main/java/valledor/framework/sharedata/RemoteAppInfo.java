/*
 * Immutable value holding a peer app's package name and signing certificate; both are set once in
 * the constructor and only read after that.
 */
package valledor.framework.sharedata;

import android.content.pm.Signature;

/**
 * A peer app as reported by the peer check: its package name and signing certificate.
 */
public final class RemoteAppInfo {
    private final String pkgName;
    private final Signature signature;

    public RemoteAppInfo(String pkgName, Signature signature) {
        this.pkgName = pkgName;
        this.signature = signature;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Signature getSignature() {
        return signature;
    }
}
