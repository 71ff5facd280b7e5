/*
 * Turns a PeerChecker answer into a SeekCallback result code for one package name. checkSeeker
 * creates it with the process name of a local peer that passed the port check. When the peer list
 * arrives, the signature of the matching entry is checked with SignatureChecker. The callback gets
 * 2001 on success and 2000 in every other handled case.
 */
package valledor.framework.sharedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import valledor.framework.PeerCheckListener;
import valledor.framework.PeerChecker;
import valledor.framework.security.signature.SignatureChecker;

final class PeerCheckResponder implements PeerCheckListener {
    final SharedDataManager manager;
    private String pkgName;
    private SeekCallback callback;

    public PeerCheckResponder(final SharedDataManager manager, final String pkgName, final SeekCallback callback) {
        this.manager = manager;
        this.pkgName = pkgName;
        this.callback = callback;
    }

    @Override
    public final void onFailed() {
        if (this.callback != null) {
            this.callback.onResult(2000);
        }
    }

    @Override
    public final void onUpdateList(final String peerCheckTag, final ArrayList list) {
        SharedDataManager.LOG.info("onGotUpdateList...start");
        if (PeerChecker.PEER_CHECK_TAG == peerCheckTag) {
            if (list != null && list.size() > 0) {
                final Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    final RemoteAppInfo remoteAppInfo = (RemoteAppInfo) iterator.next();
                    SharedDataManager.LOG.info("remoteInfo.pkgname: " + remoteAppInfo.getPkgName());
                    if (TextUtils.equals(remoteAppInfo.getPkgName(), this.pkgName)) {
                        if (this.callback != null) {
                            this.callback.onResult(SignatureChecker.check(this.manager.context, this.pkgName, remoteAppInfo.getSignature()) ? 2001 : 2000);
                        }
                        return;
                    }
                }
                if (this.callback != null) {
                    this.callback.onResult(2000);
                }
            } else {
                if (this.callback != null) {
                    this.callback.onResult(2000);
                }
                SharedDataManager.LOG.info("peer check rsp is null ");
            }
        }
    }
}
