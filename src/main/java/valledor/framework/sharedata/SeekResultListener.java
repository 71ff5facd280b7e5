/*
 * Receives the verification result for one message. On 2001 it extracts the body that follows the
 * 16-character pid header; otherwise it logs the message as coming from an invalid apk.
 */
package valledor.framework.sharedata;

final class SeekResultListener implements SeekCallback
{
    final SeekMessageHandler handler;
    private final String message;

    SeekResultListener(final SeekMessageHandler handler, final String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void onResult(final int result) {
        SharedDataManager.LOG.info("check shared data seeker, result: " + result);
        // Only 2001 counts as verified.
        if (result == 2001) {
            final String body = SharedDataManager.getBody(this.message);
            if (handler.manager.seeker != null) {
                body.getBytes();
            }
        }
        else {
            SharedDataManager.LOG.info("got message from invalid apk: " + this.message);
        }
    }
}
