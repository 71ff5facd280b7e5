package app.game;

/** Reads and sets what the tests look at in the engine's package. */
public final class Field {
    public static int x(Unit u) {
        return u.posX;
    }

    public static int y(Unit u) {
        return u.posY;
    }

    /** The hp of the first enemy on the field, or -1 when none is left. */
    public static int enemyHp() {
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            Object o = GameCanvas.actors.elementAt(i);
            if (o instanceof Unit && ((Unit) o).offsetX == 1) {
                return ((Unit) o).hp;
            }
        }
        return -1;
    }

    public static void dialog(String title, String text) {
        Dialog.show(new Dialog(title, text));
    }

    public static boolean dialogOpen() {
        return Dialog.stack.size() > 0;
    }

    public static int views() {
        return MenuView.views.size();
    }

    /** The focused widget of the open menu. */
    public static int focus() {
        return MenuView.current().selectedIdx;
    }

    public static String tip() {
        return TipManager.currentTip;
    }

    /** The title of the top dialog, or null. */
    public static String dialogTitle() {
        return Dialog.stack.size() == 0 ? null : ((Dialog) Dialog.stack.lastElement()).title;
    }
}
