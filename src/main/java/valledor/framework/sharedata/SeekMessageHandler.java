/*
 * Handles incoming seek messages on the thread that built the manager. Message 20001 carries the
 * received text in obj and the sender's port in arg1. The 16-character header is decoded as the
 * sender's pid. If both pid and port are positive, the manager verifies that process and is passed
 * a SeekResultListener that keeps the full text.
 */
package valledor.framework.sharedata;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class SeekMessageHandler extends Handler
{
    final SharedDataManager manager;

    SeekMessageHandler(final SharedDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        SharedDataManager.LOG.info("handle message: " + message.what);
        switch (message.what) {
            case 20001: {
                final String text = (String)message.obj;
                final int port = message.arg1;
                final String header = SharedDataManager.getHeader(text);
                SharedDataManager.LOG.info("getHeader: " + header);
                if (TextUtils.isEmpty(header) || port <= 0) {
                    break;
                }
                String hexHeader = header;
                if (!header.startsWith("0x")) {
                    hexHeader = "0x" + header;
                }
                // For example, header "00000000000004d2" becomes "0x00000000000004d2" and decodes
                // to pid 1234. A header that is not hexadecimal makes Integer.decode throw
                // NumberFormatException, which is not caught here.
                final int pid = Integer.decode(hexHeader);
                SharedDataManager.LOG.info("pid: " + pid + ", port: " + port);
                if (pid > 0) {
                    this.manager.checkSeeker(pid, port, this.manager.context, new SeekResultListener(this, text));
                }
                break;
            }
            default:
                break;
        }
    }
}
