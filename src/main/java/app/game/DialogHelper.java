/*
 * Shows a message in a dialog of up to 176 by 204 pixels, shrunk to fit the screen, centered and
 * opened with the grow-in animation (flag 1).
 */
package app.game;

public final class DialogHelper {

    public DialogHelper() {
    }

    public static void showMessage(String text, String title) {
        int width = 176;
        int height = 204;
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        if (height > GameCanvas.screenHeight) {
            height = GameCanvas.screenHeight;
        }
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = (GameCanvas.screenHeight - height) / 2;
        Dialog dialog = new Dialog(title, text, x, y, width, height, 1);
        Dialog.show(dialog);
    }
}
