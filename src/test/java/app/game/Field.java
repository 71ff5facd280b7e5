/*
 * Short, named accessors for the engine fields the tests read and set: units, the bag, menus,
 * dialogs, notices, skills, quests and the shortcut bar. Most are one-line getters or setters. The
 * scanning ones walk GameCanvas.actors, treating a Unit whose offsetX is 1 as an enemy and an
 * Effect in state 6 as a pickup. Several index straight into vectors or arrays, so the test must
 * first build the state they read, or they throw.
 */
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
        // Actor order decides, not distance, and fallen enemies are not skipped, so a dead enemy
        // placed first gives its own hp.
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
            // offsetX == 1 is the same enemy test that enemyHp and enemy use.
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
        // Reads selectedIdx of the view MenuView.current returns, so a menu must be open.
        return MenuView.current().selectedIdx;
    }

    public static String tip() {
        return TipManager.currentTip;
    }

    /** The title of the top dialog, or null. */
    public static String dialogTitle() {
        // The top dialog is taken as the last element of Dialog.stack.
        return Dialog.stack.size() == 0 ? null : ((Dialog) Dialog.stack.lastElement()).title;
    }

    /** The text of the notice on top of the queue, or null. */
    public static String notice() {
        if (Toast.queue.size() == 0) {
            return null;
        }
        // Only the first queued notice is read; its lines are joined with no separator, so the
        // lines "ab" and "c" give "abc".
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

    public static int hp(Unit u) {
        return u.hp;
    }

    public static int hpMax(Unit u) {
        return u.hpMax;
    }

    public static int mp(Unit u) {
        return u.mp;
    }

    public static int attack(Unit u) {
        return u.attack;
    }

    public static int level(Unit u) {
        return u.level;
    }

    public static void setHp(Unit u, int hp) {
        u.hp = hp;
    }

    public static void setMp(Unit u, int mp) {
        u.mp = mp;
    }

    /** The hit reaction (2 stagger, 3 pushed, 4 launched, 6 down) and the height above the floor. */
    public static int reaction(Unit u) {
        return u.reactionState;
    }

    public static int lift(Unit u) {
        return u.yOffset;
    }

    /** The nearest enemy still standing to the hero, or null. */
    public static Unit enemy() {
        Unit best = null;
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            Object o = GameCanvas.actors.elementAt(i);
            // Keeps the candidate nearest along x only, ignoring y, and a tie keeps the earlier
            // actor because the comparison is strict. With the hero at 100 and standing enemies at
            // 90 and 115, the distances are 10 and 15, so the one at 90 is returned.
            // GameCanvas.player must be set.
            if (o instanceof Unit && ((Unit) o).offsetX == 1 && !((Unit) o).blockFlag && (best == null
                    || Math.abs(((Unit) o).posX - GameCanvas.player.posX) < Math.abs(best.posX - GameCanvas.player.posX))) {
                best = (Unit) o;
            }
        }
        return best;
    }

    /** Whether the unit suffers status effect id (a row of the status table). */
    public static boolean hasStatus(Unit u, int id) {
        // The null check sits in the loop condition, so a unit whose hitEffects was never created
        // answers false.
        for (int i = 0; u.hitEffects != null && i < u.hitEffects.size(); i++) {
            if (((RecordEntry) u.hitEffects.elementAt(i)).id == id) {
                return true;
            }
        }
        return false;
    }

    /** The unit's step in px per frame (slowed by status effects). */
    public static int step(Unit u) {
        return u.moveStep();
    }

    /** Damage numbers (type 0) or hit sparks (type 1) showing now. */
    public static int pops(int type) {
        int n = 0;
        for (int i = 0; i < GameCanvas.pops.size(); i++) {
            // Each pop is an int[] whose element 0 is its type.
            if (((int[]) GameCanvas.pops.elementAt(i))[0] == type) {
                n++;
            }
        }
        return n;
    }

    /** Every unit of every stack in the bag. */
    public static int bagUnits() {
        int n = 0;
        for (int i = 0; i < GameCanvas.bag.size(); i++) {
            // Adds up the stack counts, so stacks of 3 and 1 give 4 here while bagSize gives 2.
            n += ((Gear) GameCanvas.bag.elementAt(i)).stackCount;
        }
        return n;
    }

    public static int bagSize() {
        return GameCanvas.bag.size();
    }

    public static String bagItem(int i) {
        return ((Gear) GameCanvas.bag.elementAt(i)).gearName;
    }

    public static int bagCount(int i) {
        return ((Gear) GameCanvas.bag.elementAt(i)).stackCount;
    }

    public static void give(int id, int count) {
        // Passes empty strings for the last two arguments; giveSocketed passes "0" as the last one
        // to get one free socket.
        Gear.spawnGears(id, count, "", "");
    }

    public static String floating() {
        // Reports the most recently added floating text.
        return FloatingTextManager.entries.size() == 0 ? null
                : ((FloatingText) FloatingTextManager.entries.lastElement()).text;
    }

    public static int banners() {
        return ScrollBanner.messages.size();
    }

    public static String talk() {
        return GameCanvas.activeDialog == null ? null : GameCanvas.activeDialog.text;
    }

    /** Puts skill n of the current role on shortcut slot. */
    public static void barSkill(int slot, int n) {
        // Skill ids run ten per role: role index 2 with n = 3 gives id 23.
        QuickSlot.assignSkill(slot, new SkillData(StageTable.loadIndex * 10 + n));
    }

    /** Where an item or money pickup lies on the field (x, y), or null. */
    public static int[] pickup() {
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            Object o = GameCanvas.actors.elementAt(i);
            // The first Effect in state 6 counts as a pickup lying on the field; its posX2 and
            // posY2 give the spot.
            if (o instanceof Effect && ((Effect) o).state == 6) {
                return new int[]{((Effect) o).posX2, ((Effect) o).posY2};
            }
        }
        return null;
    }

    /** The text of the open page's tooltip (its type-14 widget), or "" when none shows. */
    public static String tooltip() {
        MenuView v = MenuView.current();
        // The loop condition checks for a missing view or widget list before indexing the group of
        // the list's current frameIndex.
        for (int i = 0; v != null && v.list != null && i < v.list.groups[v.list.frameIndex].widgets.size(); i++) {
            ActionBuilder w = (ActionBuilder) v.list.groups[v.list.frameIndex].widgets.elementAt(i);
            // Only an active frame-14 widget with text counts, and the first such widget wins.
            if (w.frame == 14 && w.active && w.action != null) {
                return String.join("", w.action.lines);
            }
        }
        return "";
    }

    /** The name of what the current role wears in slot n, or null. */
    public static String equipped(int slot) {
        // Uses the slot array of the StageTable entry for the current loadIndex; slot must lie
        // within that array.
        Gear g = StageTable.get(StageTable.loadIndex).slots[slot];
        return g == null ? null : g.gearName;
    }

    /** A piece with one free socket. */
    public static void giveSocketed(int id) {
        Gear.spawnGears(id, 1, "", "0");
    }

    /** What fills socket i of bag item n (0 = empty). */
    public static int socket(int n, int i) {
        // A 0 marks an empty socket; any other value is what fills it.
        return ((Gear) GameCanvas.bag.elementAt(n)).sockets[i];
    }

    public static void giveSkillPoints(int n) {
        // Sets the stock outright rather than adding to it.
        SkillData.totalStock = n;
    }

    public static int skillPoints() {
        return SkillData.totalStock;
    }

    public static int skillLevel(int id) {
        return SkillData.levels[id];
    }

    public static void startQuest(int id) {
        Task.startTask(id);
    }

    public static int questProgress(int id) {
        return Task.getProgress(id);
    }

    /** Whether a notice with this text waits in the queue (only the first one shows). */
    public static boolean said(String text) {
        for (int i = 0; i < Toast.queue.size(); i++) {
            // Checks every queued notice, not only the one on show, comparing its lines joined
            // without a separator.
            if (text.equals(String.join("", ((Toast) Toast.queue.elementAt(i)).text.lines))) {
                return true;
            }
        }
        return false;
    }

    public static void setPlayFrames(int frames) {
        GameCanvas.playFrames = frames;
    }

    public static boolean attacking(Unit u) {
        return u.attacking;
    }

    /** The page of the shortcut bar the number keys use. */
    public static int slotPage() {
        return QuickSlot.page;
    }
}
