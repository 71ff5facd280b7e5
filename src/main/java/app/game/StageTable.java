/*
 * Keeps a static list of stat records, one per index. The records are built by loading Unit data
 * for each id and copying its fields. init fills the list with ids 0 to 10 only if it is empty.
 * load rebuilds the list from a '+'-separated id string. copyTo writes a record's stats into a
 * Unit, and store writes a Unit's stats back into a record. get maps any out-of-range index to
 * record 0, so copyTo and store then act on record 0.
 */
package app.game;

import java.util.Vector;

public final class StageTable {
    static int loadIndex = 0;
    static int selected = 0;
    static int maxSlots = 3;
    static Vector levels = new Vector();

    int hp;
    int atk;
    int def;
    int speed;
    int cost;
    int range;
    int coins;
    int exp;
    int unlocked;
    int stars;

    Gear[] slots;

    /**
     * An index out of range falls back to 0. If the list is still empty, Vector.elementAt throws,
     * so init or load must run first.
     */
    public static StageTable get(int i) {
        int loadi = i;
        if (i < 0 || i >= levels.size()) {
            loadi = 0;
        }
        return (StageTable) levels.elementAt(loadi);
    }

    public static void init() {
        if (levels.size() == 0) {
            setAll(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
    }

    /**
     * stars goes to unit.level; the other fields map to their Unit counterparts. A null unit
     * leaves everything unchanged.
     */
    public static void copyTo(Unit unit, int i) {
        StageTable iStage = get(i);
        if (iStage == null || unit == null) {
        } else {
            unit.hp = iStage.hp;
            unit.attack = iStage.atk;
            unit.defense = iStage.def;
            unit.speed = iStage.speed;
            unit.cost = iStage.cost;
            unit.range = iStage.range;
            unit.coins = iStage.coins;
            unit.exp = iStage.exp;
            unit.unlocked = iStage.unlocked;
            unit.level = iStage.stars;
        }
    }

    public static void load(String str) {
        // For example, "3+5+7" yields three records loaded from ids 3, 5 and 7. Each part goes
        // through ImageEffects.parseIntOrZero first.
        String[] lines = GameCanvas.splitByChar(str, '+');
        int[] scenario = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            scenario[i] = ImageEffects.parseIntOrZero(lines[i]);
        }
        setAll(scenario);
    }

    private static void setAll(int[] iArr) {
        // Replaces every existing record, so earlier store calls are lost.
        levels.removeAllElements();
        for (int i = 0; i < iArr.length; i++) {
            Unit role = new Unit();
            role.loadFromData(iArr[i]);
            StageTable iStage = new StageTable();
            iStage.hp = role.hp;
            iStage.atk = role.attack;
            iStage.def = role.defense;
            iStage.speed = role.speed;
            iStage.cost = role.cost;
            iStage.range = role.range;
            iStage.coins = role.coins;
            iStage.exp = role.exp;
            iStage.unlocked = role.unlocked;
            iStage.stars = role.level;
            // Each record gets maxSlots (3) empty gear slots.
            iStage.slots = new Gear[maxSlots];
            levels.addElement(iStage);
        }
    }

    public static void store(Unit unit, int i) {
        StageTable iStage = get(i);
        if (iStage == null || unit == null) {
        } else {
            iStage.hp = unit.hp;
            iStage.atk = unit.attack;
            iStage.def = unit.defense;
            iStage.speed = unit.speed;
            iStage.cost = unit.cost;
            iStage.range = unit.range;
            iStage.coins = unit.coins;
            iStage.exp = unit.exp;
            iStage.unlocked = unit.unlocked;
            iStage.stars = unit.level;
        }
    }
}
