/*
 * Sends one line to a loopback port on its own thread. The line is prefixed with this process's
 * pid so that the receiver can identify and verify the sender through getHeader and checkSeeker.
 */
package valledor.framework.sharedata;

final class SendMessageTask implements Runnable
{
    final SharedDataManager manager;
    private final int port;
    private final String message;

    SendMessageTask(final SharedDataManager manager, final int port, final String message) {
        this.manager = manager;
        this.port = port;
        this.message = message;
    }

    @Override
    public final void run() {
        final ShareDataSocketClient shareDataSocketClient = new ShareDataSocketClient("127.0.0.1", port);
        final int pid = android.os.Process.myPid();
        final StringBuilder sb = new StringBuilder(message.length() + 16);
        final String hexString = Integer.toHexString(pid);
        // the pid is sent as a 16 character hex header, padded with zeros
        for (int i = 16 - hexString.length(), j = 0; j < i; ++j) {
            sb.append('0');
        }
        // For pid 1234, hexString "4d2" gets 13 zeros, giving "00000000000004d2" in front of the
        // message.
        sb.append(hexString);
        sb.append(message);
        SharedDataManager.LOG.info("construct message: " + sb.toString());
        // The reply is not used.
        shareDataSocketClient.sendMessage(sb.toString());
        shareDataSocketClient.close();
    }
}
