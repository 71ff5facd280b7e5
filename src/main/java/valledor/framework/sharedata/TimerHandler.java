/*
 * Handles timer message 20000 on the thread that built the manager. It starts an EndNotifyTask for
 * the port in arg1 and clears the manager's pending flag right away, without waiting for the send.
 * Other messages are only logged.
 */
package valledor.framework.sharedata;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler {
    final SharedDataManager manager;

    TimerHandler(final SharedDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        SharedDataManager.LOG.info("mTimerHandler.handle message: " + message.what);
        switch (message.what) {
            case 20000: {
                final int port = message.arg1;
                new Thread(new EndNotifyTask(this, port)).start();
                manager.pending = false;
                break;
            }
            default:
                break;
        }
    }
}
