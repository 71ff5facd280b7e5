/*
 * Holds one action's state: a sprite loaded once from a ".act" resource, a script code resolved
 * against a target unit, a one-shot flag, and menu layout fields. loadAction must run before
 * sprite is used, and resolveCurrentCode feeds the stored code into resolveCode.
 */
package app.game;

public final class ActionBuilder {

    /**
     * Loads only while sprite is null, so later calls reuse the first Unit; e.g. "fire" becomes
     * "/fire.act", loaded with mode 0.
     */
    public final void loadAction(String s) {
        if (sprite == null) {
            String s1 = "/" + s + ".act";
            sprite = new Unit();
            sprite.load(s1, 0);
        }
    }


    /**
     * Returns 0 if either argument is null; otherwise the code gets a "000" prefix before the
     * game's variable resolver reads it.
     */
    public static int resolveCode(String scriptCode, Unit unit) {
        if (scriptCode != null && unit != null) {
            return GameCanvas.resolveVariable("000" + scriptCode, 1, unit);
        } else {
            return 0;
        }
    }

    public final int resolveCurrentCode(Unit targetUnit) {
        return resolveCode(code, targetUnit);
    }

    /**
     * Returns true only on the first call, because that call sets done and each later call sees it
     * set.
     */
    public final boolean claimFirst() {
        boolean flag = true;
        if (!done) {
            done = true;
        } else {
            flag = false;
        }
        return flag;
    }
    String names[];
    int ids[];
    StyledText action;
    Unit sprite;
    Dialog dialog;
    int animTicks;
    int state;
    boolean done;
    int index;
    String options[];
    String hints[];
    String labels[];
    boolean active;
    int frame;
    int timer;
    String text = "";
    String code = "";
    MenuView screen;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    int slots[] = {
        -1, -1, -1, -1
    };
    int maxSlots = 2;
    int cursor = 0;
    int scroll = 0;
    Rect items;

    {
        items = new Rect();
    }


}
