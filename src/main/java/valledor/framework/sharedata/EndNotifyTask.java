/*
 * Background task that opens a loopback connection to the given port, sends the plain line "end"
 * with no pid header, then closes it and ignores any reply.
 */
package valledor.framework.sharedata;

final class EndNotifyTask implements Runnable
{
    final TimerHandler handler;
    private final int port;

    EndNotifyTask(final TimerHandler handler, final int port) {
        this.handler = handler;
        this.port = port;
    }

    @Override
    public final void run() {
        final ShareDataSocketClient shareDataSocketClient = new ShareDataSocketClient("127.0.0.1", port);
        shareDataSocketClient.sendMessage("end");
        shareDataSocketClient.close();
    }
}
