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

    /** The enemies on the field, fallen or not. */
    public static int enemies() {
        int n = 0;
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            Object o = GameCanvas.actors.elementAt(i);
            if (o instanceof Unit && ((Unit) o).offsetX == 1) {
                n++;
            }
        }
        return n;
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

    /** The text of the notice on top of the queue, or null. */
    public static String notice() {
        if (Toast.queue.size() == 0) {
            return null;
        }
        String[] lines = ((Toast) Toast.queue.elementAt(0)).text.lines;
        return String.join("", lines);
    }

    /** Puts skill id on shortcut slot index (0..11), as the skill page does. */
    public static void slotSkill(int index, int id) {
        QuickSlot.assignSkill(index, new SkillData(id));
    }

    /** Frames until skill id can be cast again. */
    public static int cooldown(int id) {
        return SkillData.cooldowns[id];
    }

    /** The number of trigger zones on the field. */
    public static int zones() {
        return TriggerZone.zones.size();
    }

    public static String banners() {
        return ScrollBanner.messages.toString() + GameCanvas.getVariableValue("told");
    }
}
