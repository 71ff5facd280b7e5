/*
 * Callback pair for a peer check: either a tagged list of results or a failure that carries no
 * detail.
 */
package valledor.framework;

import java.util.ArrayList;

/**
 * Receives the answer of PeerChecker.check: a tagged list of RemoteAppInfo, or a failure.
 */
public interface PeerCheckListener {
    void onFailed();

    void onUpdateList(String tag, ArrayList list);
}
