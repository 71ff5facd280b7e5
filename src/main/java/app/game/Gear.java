/*
 * Models one item built from a row of the gear data table, plus the static bag and equip logic
 * that moves items between GameCanvas.bag, the current StageTable's equipment slots and a Unit's
 * stats. A Gear's stat fields are rebuilt in two steps: loadStats copies the row's base values,
 * then recalcStats adds random effects and socketed gems on top. addSocket and insertGem repeat
 * both calls in that order after each change. The constructor can roll rarity, effect count and
 * socket count from gearTable and effect kinds from gemTable. describe turns the stats into a
 * markup string of brace groups and '|'-separated lines, and the static buff and accumulator
 * fields collect values from each applyGearStats call.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Gear {
    public static int moneyBonus;
    /**
     * Main item table with one row per gear id. Strings 0 and 1 hold the name and description,
     * columns 1 to 29 feed loadStats, and its numbered texts supply the labels used by describe.
     * loadData must set it before any Gear is built.
     */
    static DataTable gearData;
    /**
     * Rarity table read when a gear is randomly generated: column 1 is the roll threshold, columns
     * 2 and 3 the minimum and maximum effect count, and column 4 the socket limit.
     */
    static DataTable gearTable;
    /**
     * Random effect table: the row number is the effect type, column 1 the highest raw roll and
     * column 2 the divisor applied to it.
     */
    static DataTable gemTable;
    static StyledText slots;
    public static int KIND_ALL = 0;
    public static int KIND_SELF = 1;
    static int costBase = 10;
    static int costStepA = 6;
    static int costStepB = 21;
    static int costStepC = 6;
    static int costStepD = 21;
    /**
     * Maximum number of bag entries. A stack counts as one entry, so isBagFull and synthesize
     * compare this with GameCanvas.bag.size().
     */
    public static int bagCapacity = 56;
    int index = -1;
    /**
     * Copies held by one bag entry; addToBag and removeFromBag keep it at 1 or more while the
     * entry stays in the bag.
     */
    int stackCount;
    int price;
    int rarity;
    int durBase;
    int attrM;
    int kind;
    int subKind;
    int pctAtk;
    int pctDef;
    int flatAtk;
    int flatDef;
    int speedAdd;
    int hitAdd;
    int hpAdd;
    int mpAdd;
    int dodgeA;
    int dodgeB;
    int atkBonus;
    int defBonus;
    int hpBonus;
    int mpBonus;
    int critBonus;
    int maxStack;
    int reqLevel;
    int craftCount;
    int extraMeta;
    /**
     * Gear id produced by synthesize, 0 when the item cannot be combined; craftCount is how many
     * copies that takes.
     */
    int maxDur;
    int buffChance;
    int buffId;
    /**
     * Number of sockets that describe lists; setup and spawnGears keep it equal to sockets.length.
     */
    int socketCountCur;
    int slotType;
    int bindFlag;
    int gearId;
    String gearName;
    String desc;
    static String[] rarityNames = new String[]{"陈旧", "普通", "高级", "稀有", "史诗"};
    static String[] kindNames = new String[]{"武器", "衣服", "法宝"};
    static int[] rarityColors = new int[]{0xEAEAE7, 0x91BFC9, 0x907CBC, 0xFEB000, 0xFF00D2};
    /**
     * Result of the latest pickRandomGear call, -1 when nothing matched.
     */
    public static int lastPicked;
    /**
     * Parallel arrays: effectTypes[i] chooses which stat effectValues[i] is added to in
     * recalcStats (types 0 to 9).
     */
    int[] effectTypes;
    int[] effectValues;
    /**
     * Socketed gem ids, where 0 marks an empty socket.
     */
    int[] sockets;
    int socketMax;
    int enhanceLevel;
    /**
     * When above 0, describe prints a set header instead of the sub-kind tag; loadSockets raises
     * it.
     */
    int setCount;
    /**
     * statAccumC and statAccumD keep the running totals of hpBonus and mpBonus from all gear
     * passed through applyGearStats.
     */
    public static int statAccumA;
    public static int statAccumB;
    public static int statAccumC;
    public static int statAccumD;
    /**
     * Buff of the most recently equipped gear that has one. A later one replaces it, and
     * unequipping any gear with a buff clears both values to 0.
     */
    public static int lastBuffChance;
    public static int lastBuffId;
    /**
     * Appends one effect by copying both arrays into new ones a slot longer, or by creating
     * one-slot arrays on the first call. Stats are then reloaded from the table before recalcStats
     * runs. recalcStats only adds to the current values, so without the reload it would count the
     * earlier effects twice.
     */
    private void addSocket(int type, int value) {
        if (this.effectTypes != null) {
            int[] types = new int[this.effectTypes.length + 1];
            int[] values = new int[this.effectTypes.length + 1];

            for (int pos = 0; pos < this.effectTypes.length; pos++) {
                types[pos] = this.effectTypes[pos];
                values[pos] = this.effectValues[pos];
            }

            types[this.effectTypes.length] = type;
            values[this.effectTypes.length] = value;
            this.effectTypes = types;
            this.effectValues = values;
        } else {
            this.effectTypes = new int[1];
            this.effectValues = new int[1];
            this.effectTypes[0] = type;
            this.effectValues[0] = value;
        }

        this.loadStats(this.gearId);
        this.recalcStats();
    }

    /**
     * Position in the vector last passed to filterByKind. It is written for every item scanned
     * there, including ones that are filtered out.
     */
    int bagIndex;

    public Gear(int id) {
        this.setup(id, 0);
    }

    /**
     * The marker argument is ignored; it only selects mode 1, which keeps the table values and
     * skips random generation.
     */
    public Gear(int id, byte marker) {
        this.setup(id, 1);
    }

    /**
     * Copies row id of gearData into the fields. Mode 0 with kind 1 also rolls rarity, sockets and
     * effects. rarity stays 0 when no threshold exceeds the roll.
     */
    private void setup(int id, int mode) {
        this.gearId = id;
        this.loadStats(id);
        this.gearName = gearData.getString(0, id);
        this.desc = gearData.getString(1, id);
        this.index = -1;
        this.stackCount = 1;

        // only freshly generated equipment gets random rarity, effects and sockets
        if (mode == 0 && this.kind == 1) {
            int roll = GameMain.getRandom(0, 1000);

            // rarity ends as the last row whose threshold is above the roll. Example: with
            // thresholds 1000, 300 and 50, a roll of 120 passes rows 0 and 1 but not row 2, giving
            // rarity 1.
            for (int row = 0; row < gearTable.columnCount; row++) {
                if (roll < gearTable.getValue(row, 1)) {
                    this.rarity = row;
                }
            }

            int minEffects = gearTable.getValue(this.rarity, 2);
            int maxEffects = gearTable.getValue(this.rarity, 3);
            this.socketMax = gearTable.getValue(this.rarity, 4);
            // The socket count is drawn up to the rarity's limit, and every socket starts empty
            // (0).
            this.socketCountCur = GameMain.getRandom(0, this.socketMax);
            this.sockets = new int[this.socketCountCur];
            int effectCount = GameMain.getRandom(minEffects, maxEffects);
            this.effectTypes = new int[effectCount];
            this.effectValues = new int[effectCount];

            for (int pos = 0; pos < effectCount; pos++) {
                int gem = GameMain.getRandom(0, gemTable.columnCount);
                int maxValue = gemTable.getValue(gem, 1);
                int divisor = gemTable.getValue(gem, 2);
                // A zero divisor becomes 1 so the division cannot fail. Example: a roll of 37 with
                // divisor 10 stores 3.
                if (divisor == 0) {
                    divisor = 1;
                }

                int value = GameMain.getRandom(1, maxValue);
                this.effectTypes[pos] = gem;
                this.effectValues[pos] = value / divisor;
            }

            // loadStats already ran at the top of setup, so the effects are added to fresh base
            // values.
            this.recalcStats();
        }
    }

    /**
     * Creates count copies of gear id, or one copy when count is 0 or less, and puts each in the
     * bag. effects has the form type-value joined by '+', and each pair goes through addSocket.
     * gems is a '+' list of gem ids that replaces the sockets with exactly that many and also sets
     * rarity to that count.
     */
    public static void spawnGears(int id, int count, String effects, String gems) {
        int total;
        if (count <= 0) {
            total = 1;
        } else {
            total = count;
        }

        for (int n = 0; n < total; n++) {
            Gear gear = new Gear(id);
            int value;
            String[] parts;
            if (effects != null && effects.length() > 0) {
                parts = GameCanvas.splitByChar(effects, '+');

                for (value = 0; value < parts.length; value++) {
                    String[] pair = GameCanvas.splitByChar(parts[value], '-');
                    gear.addSocket(ImageEffects.parseIntOrZero(pair[0]), ImageEffects.parseIntOrZero(pair[1]));
                }
            }

            if (gems != null && gems.length() > 0) {
                parts = GameCanvas.splitByChar(gems, '+');
                gear.socketCountCur = parts.length;
                gear.sockets = new int[gear.socketCountCur];
                gear.rarity = gear.socketCountCur;

                // insertGem fills the first empty slot, so the gems land in list order; an id of 0
                // leaves its slot empty.
                for (int pos = 0; pos < parts.length; pos++) {
                    value = ImageEffects.parseIntOrZero(parts[pos]);
                    gear.insertGem(value);
                }
            }

            // With a stackable id, addToBag only raises the count of an existing entry, and this
            // object is not kept.
            addToBag(gear);
        }
    }

    /**
     * Adds the effect values, then columns 12 to 21 of each socketed gem's own row, onto the stat
     * fields. Types outside 0 to 9 are ignored. Because it only adds, it must follow loadStats;
     * two calls in a row count everything twice.
     */
    public final void recalcStats() {
        if (this.effectTypes != null) {
            for (int pos = 0; pos < this.effectTypes.length; pos++) {
                switch (this.effectTypes[pos]) {
                    case 0:
                        this.hpAdd += this.effectValues[pos];
                        break;
                    case 1:
                        this.mpAdd += this.effectValues[pos];
                        break;
                    case 2:
                        this.dodgeA += this.effectValues[pos];
                        break;
                    case 3:
                        this.dodgeB += this.effectValues[pos];
                        break;
                    case 4:
                        this.atkBonus += this.effectValues[pos];
                        break;
                    case 5:
                        this.defBonus += this.effectValues[pos];
                        break;
                    case 6:
                        this.hpBonus += this.effectValues[pos];
                        break;
                    case 7:
                        this.mpBonus += this.effectValues[pos];
                        break;
                    case 8:
                        this.critBonus += this.effectValues[pos];
                        break;
                    case 9:
                        this.price += this.effectValues[pos];
                        break;
                }
            }
        }

        // Gem columns 12 to 21 line up with effect types 0 to 9, the same mapping loadSockets
        // uses.
        if (this.sockets != null) {
            for (int pos = 0; pos < this.sockets.length; pos++) {
                if (this.sockets[pos] != 0) {
                    int gem = this.sockets[pos];
                    this.hpAdd += gearData.getValue(gem, 12);
                    this.mpAdd += gearData.getValue(gem, 13);
                    this.dodgeA += gearData.getValue(gem, 14);
                    this.dodgeB += gearData.getValue(gem, 15);
                    this.atkBonus += gearData.getValue(gem, 16);
                    this.defBonus += gearData.getValue(gem, 17);
                    this.hpBonus += gearData.getValue(gem, 18);
                    this.mpBonus += gearData.getValue(gem, 19);
                    this.critBonus += gearData.getValue(gem, 20);
                    this.price += gearData.getValue(gem, 21);
                }
            }
        }
    }

    public final int socketCount() {
        return this.sockets == null ? 0 : this.sockets.length;
    }

    /**
     * Fills the first empty socket. sockets must not be null. If every socket is full,
     * nothing is placed but the stats are still rebuilt. The return value is always 0.
     */
    public final int insertGem(int gem) {
        for (int pos = 0; pos < this.sockets.length; pos++) {
            if (this.sockets[pos] == 0) {
                this.sockets[pos] = gem;
                break;
            }
        }

        this.loadStats(this.gearId);
        this.recalcStats();
        return 0;
    }

    /**
     * Turns every nonzero value in columns 12 to 21 of row id into an effect of type column minus
     * 12. Example: column 16 holding 5 gives effect type 4 with value 5, which recalcStats adds to
     * atkBonus. Each addSocket call reloads this gear's own row (gearId) before re-adding.
     * setCount rises by one only when at least one value was found.
     */
    public final void loadSockets(int id) {
        Vector found = new Vector();

        for (int column = 12; column < 22; column++) {
            int value = gearData.getValue(id, column);
            if (value != 0) {
                found.addElement(new int[]{column - 12, value});
            }
        }

        for (int pos = 0; pos < found.size(); pos++) {
            int[] entry = (int[]) found.elementAt(pos);
            this.addSocket(entry[0], entry[1]);
        }

        if (found.size() > 0) {
            this.setCount++;
        }
    }

    /**
     * Returns the items whose kind equals kind, or all of them when kind is -1, in their original
     * order. As a side effect, bagIndex of every item becomes its position in items, which lets a
     * filtered entry be mapped back to the full vector.
     */
    public static Vector filterByKind(int kind, Vector items) {
        int[] kinds = new int[]{kind};
        Vector result = new Vector();

        for (int pos = 0; pos < items.size(); pos++) {
            Gear gear = (Gear) items.elementAt(pos);
            gear.bagIndex = pos;

            for (int k = 0; k < kinds.length; k++) {
                if (gear.kind == kinds[k] || kinds[k] == -1) {
                    result.addElement(gear);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Counts sockets still holding 0; a gear with no socket array has none.
     */
    public final int emptySockets() {
        int empty = 0;
        if (this.sockets != null) {
            for (int pos = 0; pos < this.sockets.length; pos++) {
                if (this.sockets[pos] == 0) {
                    empty++;
                }
            }

            return empty;
        } else {
            return empty;
        }
    }

    /**
     * Chooses a random gear row whose column 2 (the sub-kind read by loadStats) is in the '+' list
     * kinds, and whose column 5 lies between minLevel and maxLevel inclusive. The result is also
     * kept in lastPicked. It is -1 when no row qualifies or the stream work throws.
     */
    public static int pickRandomGear(String kinds, int minLevel, int maxLevel) {
        lastPicked = -1;
        String[] parts = GameCanvas.splitByChar(kinds, '+');
        int[] wanted = new int[parts.length];

        int value;
        for (value = 0; value < wanted.length; value++) {
            wanted[value] = ImageEffects.parseIntOrZero(parts[value]);
        }

        try {
            // Matching row numbers are written to a byte buffer because the count is unknown until
            // the scan ends; the buffer is then read back into an array of exactly found entries.
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            int found = 0;

            int row;
            boolean matches;
            int level;
            int pos;
            for (row = 0; row < gearData.columnCount; row++) {
                matches = false;
                value = gearData.getValue(row, 2);
                level = gearData.getValue(row, 5);
                // An empty kinds list lets every row pass the kind test, leaving only the level
                // range.
                if (parts != null && parts.length != 0) {
                    for (pos = 0; pos < wanted.length; pos++) {
                        if (value == wanted[pos]) {
                            matches = true;
                            break;
                        }
                    }
                } else {
                    matches = true;
                }

                if (matches && level >= minLevel && level <= maxLevel) {
                    out.writeInt(row);
                    found++;
                }
            }

            int[] candidates = new int[found];
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytesOut.toByteArray());
            DataInputStream in = new DataInputStream(bytesIn);

            for (pos = 0; pos < candidates.length; pos++) {
                candidates[pos] = in.readInt();
            }

            in.close();
            out.close();
            if (candidates.length > 0) {
                row = GameMain.getRandom(0, candidates.length);
                lastPicked = candidates[row];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lastPicked;
    }

    /**
     * Uses gear on unit according to its kind. A bindFlag of 1 first passes the gear id to
     * GameCanvas.pendingActor. Kind 0 changes the unit's values directly, kind 1 is equipped into
     * the current stage's slot table, and kind 2 does nothing here.
     */
    public static void applyGear(Unit unit, Gear gear) {
        if (gear.bindFlag == 1) {
            GameCanvas.pendingActor.setAction(gear.gearId, true);
        }

        int previousHp = 0;
        switch (gear.kind) {
            // Restores hp and mp by a flat amount plus a percent of the current maximum, and
            // clamps them before the maximum itself grows. Example: hpMax 200, flatAtk 30 and
            // pctAtk 25 add 30 + 50 = 80 hp.
            case 0:
                previousHp = unit.hp;
                unit.hp += gear.flatAtk;
                unit.mp += gear.flatDef;
                unit.hp += unit.hpMax * gear.pctAtk / 100;
                unit.mp += unit.mpMax * gear.pctDef / 100;
                if (unit.hp > unit.hpMax) {
                    unit.hp = unit.hpMax;
                }

                if (unit.mp > unit.mpMax) {
                    unit.mp = unit.mpMax;
                }

                unit.hpMax += gear.hpAdd;
                unit.mpMax += gear.mpAdd;
                unit.attack += gear.speedAdd;
                unit.defense += gear.hitAdd;
                unit.attackChance += gear.dodgeA;
                unit.attackBonus += gear.dodgeB;
                // attackChance is capped at 40 and attackBonus at 30 after the increase.
                if (unit.attackChance > 40) {
                    unit.attackChance = 40;
                }

                if (unit.attackBonus > 30) {
                    unit.attackBonus = 30;
                }

                break;
            case 1:
                // An occupied slot is swapped. The old gear goes back to the bag and its stats are
                // removed before the new gear's stats are added, so the unit never carries both
                // sets.
                int slot = gear.slotType;
                StageTable stage = StageTable.get(StageTable.loadIndex);
                if (stage.slots[slot] == null) {
                    stage.slots[slot] = gear;
                    applyGearStats(unit, gear, 0);
                } else {
                    addToBag(stage.slots[slot]);
                    applyGearStats(unit, stage.slots[slot], -1);
                    stage.slots[slot] = gear;
                    applyGearStats(unit, gear, 0);
                }

                if (gear == null || gear.reqLevel <= 0) {
                    return;
                }

            case 2:
                break;
        }

    }

    /**
     * Adds the gear's equip stats to unit when direction is 0 or more, and subtracts them when it
     * is negative. Totals stay right only when each add is later matched by one subtract for the
     * same gear. Only the removal path clamps hp and mp, since a lower maximum can leave them
     * above it.
     */
    public static void applyGearStats(Unit unit, Gear gear, int direction) {
        if (direction >= 0) {
            unit.hpMax += gear.hpAdd;
            unit.mpMax += gear.mpAdd;
            unit.attackBonus += gear.dodgeB;
            unit.attackChance += gear.dodgeA;
            unit.attack += gear.atkBonus;
            unit.defense += gear.defBonus;
            unit.bonusStat += gear.critBonus;
            if (gear.buffChance > 0) {
                lastBuffChance = gear.buffChance;
                lastBuffId = gear.buffId;
            }

            statAccumC += gear.hpBonus;
            statAccumD += gear.mpBonus;
        } else {
            unit.hpMax -= gear.hpAdd;
            unit.mpMax -= gear.mpAdd;
            unit.attackBonus -= gear.dodgeB;
            unit.attackChance -= gear.dodgeA;
            unit.attack -= gear.atkBonus;
            unit.defense -= gear.defBonus;
            unit.bonusStat -= gear.critBonus;
            if (gear.buffChance > 0) {
                lastBuffChance = 0;
                lastBuffId = 0;
            }

            statAccumC -= gear.hpBonus;
            statAccumD -= gear.mpBonus;
            if (unit.hp > unit.hpMax) {
                unit.hp = unit.hpMax;
            }

            if (unit.mp > unit.mpMax) {
                unit.mp = unit.mpMax;
            }
        }

    }

    /**
     * Overwrites every table-driven field from row id of gearData, which undoes anything
     * recalcStats added. Name, description, effects, sockets, rarity and stack count are left
     * alone.
     */
    private void loadStats(int id) {
        this.kind = gearData.getValue(id, 1);
        this.subKind = gearData.getValue(id, 2);
        this.attrM = gearData.getValue(id, 3);
        this.slotType = gearData.getValue(id, 4);
        this.durBase = gearData.getValue(id, 5);
        this.pctAtk = gearData.getValue(id, 6);
        this.pctDef = gearData.getValue(id, 7);
        this.flatAtk = gearData.getValue(id, 8);
        this.flatDef = gearData.getValue(id, 9);
        this.speedAdd = gearData.getValue(id, 10);
        this.hitAdd = gearData.getValue(id, 11);
        this.hpAdd = gearData.getValue(id, 12);
        this.mpAdd = gearData.getValue(id, 13);
        this.dodgeA = gearData.getValue(id, 14);
        this.dodgeB = gearData.getValue(id, 15);
        this.atkBonus = gearData.getValue(id, 16);
        this.defBonus = gearData.getValue(id, 17);
        this.hpBonus = gearData.getValue(id, 18);
        this.mpBonus = gearData.getValue(id, 19);
        this.critBonus = gearData.getValue(id, 20);
        this.price = gearData.getValue(id, 21);
        this.maxStack = gearData.getValue(id, 22);
        this.reqLevel = gearData.getValue(id, 23);
        this.craftCount = gearData.getValue(id, 24);
        this.extraMeta = gearData.getValue(id, 25);
        this.maxDur = gearData.getValue(id, 26);
        this.buffChance = gearData.getValue(id, 27);
        this.buffId = gearData.getValue(id, 28);
        this.bindFlag = gearData.getValue(id, 29);
    }

    /**
     * A gear whose id is already in the bag, with maxStack above 1, merges into the first matching
     * entry. That entry's count rises by exactly one, whatever the new gear's count. Otherwise the
     * gear is appended with a count of at least 1. Capacity is not checked here; synthesize checks
     * free space itself.
     */
    public static void addToBag(Gear gear) {
        boolean added = true;

        for (int pos = 0; pos < GameCanvas.bag.size(); pos++) {
            Gear existing = (Gear) GameCanvas.bag.elementAt(pos);
            if (existing.gearId == gear.gearId && gear.maxStack > 1) {
                ++existing.stackCount;
                added = false;
                break;
            }

            added = true;
        }

        if (added) {
            if (gear.stackCount <= 0) {
                gear.stackCount = 1;
            }

            GameCanvas.bag.addElement(gear);
        }

    }

    /**
     * Takes one copy from the entry at pos and drops the entry when its count reaches 0. A
     * position outside the bag is ignored.
     */
    public static void removeFromBag(int pos) {
        if (pos >= 0 && pos < GameCanvas.bag.size()) {
            Gear gear = (Gear) GameCanvas.bag.elementAt(pos);
            if (gear.stackCount > 0) {
                --gear.stackCount;
                if (gear.stackCount <= 0) {
                    GameCanvas.bag.removeElementAt(pos);
                }
            }
        }

    }

    public static boolean isBagFull() {
        return GameCanvas.bag.size() >= bagCapacity;
    }

    /**
     * Builds the tooltip markup: text in braces starts with a one-character style code, and '|'
     * ends a line. Stats are printed only when above 0, in a fixed order. The price line appears
     * only when price is not 0.
     */
    public final String describe(int mode) {
        String enhance = "";
        if (this.enhanceLevel > 0) {
            enhance = "+" + this.enhanceLevel;
        }

        // colour code of the title markup depends on the rarity
        char color = (char) (this.rarity + 18 + 48);
        // The style code computed above is rarity + 66 as a character, so rarity 0 gives 'B' and
        // rarity 4 gives 'F'.
        StringBuffer text = new StringBuffer();
        // Set items show a '{1+n}' header with the set count in place of the tags for sub-kinds
        // 11, 12 and 13.
        if (this.setCount > 0) {
            text.append("{" + color + enhance + this.gearName + "}{1+" + this.setCount + "}|");
        } else {
            text.append("{" + color + enhance + this.gearName + "}");
            switch (this.subKind) {
                case 11:
                    text.append("{4[镶嵌]}");
                    break;
                case 12:
                    text.append("{3[强化]}");
                    break;
                case 13:
                    text.append("[基础]");
                    break;
            }

            text.append("|");
        }

        // The requirement line for durBase appears only while the player's level is below it.
        if (this.durBase > 0 && GameCanvas.player.level < this.durBase) {
            text.append("{4  " + this.durBase + gearData.getText(6) + "}|");
        }

        // An attrM of -1 means no restriction. Otherwise the line appears when
        // StageTable.loadIndex differs, naming that Unit.table entry.
        if (this.attrM != -1 && StageTable.loadIndex != this.attrM) {
            text.append("{4  " + Unit.table.getString(0, this.attrM) + gearData.getText(4) + "}|");
        }

        // A description of "-" is treated as none.
        if (this.desc != null && !this.desc.equals("-")) {
            text.append(this.desc + "|");
        }

        // "1" highlights a stat raised by a random effect
        String hpFlag = "0";
        String mpFlag = "0";
        String dodgeAFlag = "0";
        String dodgeBFlag = "0";
        String atkFlag = "0";
        String defFlag = "0";
        String hpBonusFlag = "0";
        String mpBonusFlag = "0";
        String critFlag = "0";
        // Flags are set per stat, not summed: any single positive effect of that type is enough.
        // Type 9 raises price in recalcStats but has no flag.
        if (this.effectTypes != null) {
            for (int pos = 0; pos < this.effectTypes.length; pos++) {
                switch (this.effectTypes[pos]) {
                    case 0:
                        if (this.effectValues[pos] > 0) {
                            hpFlag = "1";
                        }
                        break;
                    case 1:
                        if (this.effectValues[pos] > 0) {
                            mpFlag = "1";
                        }
                        break;
                    case 2:
                        if (this.effectValues[pos] > 0) {
                            dodgeAFlag = "1";
                        }
                        break;
                    case 3:
                        if (this.effectValues[pos] > 0) {
                            dodgeBFlag = "1";
                        }
                        break;
                    case 4:
                        if (this.effectValues[pos] > 0) {
                            atkFlag = "1";
                        }
                        break;
                    case 5:
                        if (this.effectValues[pos] > 0) {
                            defFlag = "1";
                        }
                        break;
                    case 6:
                        if (this.effectValues[pos] > 0) {
                            hpBonusFlag = "1";
                        }
                        break;
                    case 7:
                        if (this.effectValues[pos] > 0) {
                            mpBonusFlag = "1";
                        }
                        break;
                    case 8:
                        if (this.effectValues[pos] > 0) {
                            critFlag = "1";
                        }
                        break;
                    case 9: {
                        int[] values = this.effectValues;
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        String label;
        if (this.pctAtk > 0) {
            label = gearData.getText(7);
            text.append(label + this.pctAtk + "%|");
        }

        if (this.pctDef > 0) {
            label = gearData.getText(8);
            text.append(label + this.pctDef + "%|");
        }

        if (this.flatAtk > 0) {
            label = gearData.getText(9);
            text.append(label + this.flatAtk + "|");
        }

        if (this.flatDef > 0) {
            label = gearData.getText(10);
            text.append(label + this.flatDef + "|");
        }

        if (this.speedAdd > 0) {
            label = gearData.getText(11);
            text.append(label + this.speedAdd + "|");
        }

        if (this.hitAdd > 0) {
            label = gearData.getText(12);
            text.append(label + this.hitAdd + "|");
        }

        // From here on, the stats that random effects can raise wrap their line in braces, with
        // the flag chosen above as the line's style code.
        if (this.hpAdd > 0) {
            label = gearData.getText(13);
            text.append("{" + hpFlag + label + this.hpAdd + "}|");
        }

        if (this.mpAdd > 0) {
            label = gearData.getText(14);
            text.append("{" + mpFlag + label + this.mpAdd + "}|");
        }

        if (this.dodgeA > 0) {
            label = gearData.getText(15);
            text.append("{" + dodgeAFlag + label + this.dodgeA + "}|");
        }

        if (this.dodgeB > 0) {
            label = gearData.getText(16);
            text.append("{" + dodgeBFlag + label + this.dodgeB + "}|");
        }

        if (this.atkBonus > 0) {
            label = gearData.getText(17);
            text.append("{" + atkFlag + label + this.atkBonus + "}|");
        }

        if (this.defBonus > 0) {
            label = gearData.getText(18);
            text.append("{" + defFlag + label + this.defBonus + "}|");
        }

        if (this.hpBonus > 0) {
            label = gearData.getText(19);
            text.append("{" + hpBonusFlag + label + this.hpBonus + "}|");
        }

        if (this.mpBonus > 0) {
            label = gearData.getText(20);
            text.append("{" + mpBonusFlag + label + this.mpBonus + "}|");
        }

        if (this.critBonus > 0) {
            label = gearData.getText(21);
            text.append("{" + critFlag + label + this.critBonus + "}|");
        }

        // The buff line shows the chance and the RecordEntry name for buffId.
        if (this.buffChance > 0) {
            label = gearData.getText(28);
            text.append(label + "{0" + this.buffChance + "%}");
            String recordName = RecordEntry.table.getString(0, this.buffId);
            label = gearData.getText(29);
            text.append(label + "{0" + recordName + "}|");
        }

        int value;
        // Each socket up to socketCountCur gets a line. A filled one uses its position number as
        // the style code, followed by the gem row's name.
        for (value = 0; value < this.socketCountCur; value++) {
            if (this.sockets[value] == 0) {
                text.append("镶嵌:" + "{0无}|");
            } else {
                text.append("镶嵌:" + "{" + value + gearData.getString(0, this.sockets[value]) + "}|");
            }
        }

        // For combinable items, shows craftCount and the name of the gear that synthesize would
        // produce.
        if (this.maxDur > 0) {
            text.append("{0" + this.craftCount + "}" + gearData.getText(25) + "{2" + gearData.getString(0, this.maxDur) + "}|");
        }

        value = this.price;
        if (value != 0) {
            String costLabel = gearData.getText(22);
            // In KIND_SELF mode the cost from getCost is shown instead of the raw price.
            if (mode == KIND_SELF) {
                value = this.getCost();
            }

            text.append(costLabel + "{" + 0 + value + "}|");
        }

        return text.toString();
    }
    /**
     * Returns GameCanvas.percentOf(price, costBase), never less than 1. A costBase of 0 or less is
     * first reset to 10, and that change stays in the static field.
     */
    public final int getCost() {
        if (costBase <= 0) {
            costBase = 10;
        }

        int cost = GameCanvas.percentOf(this.price, costBase);
        if (cost <= 0) {
            cost = 1;
        }

        return cost;
    }

    /**
     * Returns the filtered entry at MenuView.scrollPos, or null when that position is out of range.
     */
    public static Gear firstGear(int kind, Vector items) {
        // filterByKind also rewrites bagIndex on every item in items.
        Vector filtered = filterByKind(kind, items);
        return !ImageEffects.isOutOfBounds(MenuView.scrollPos, filtered) ? (Gear) filtered.elementAt(MenuView.scrollPos) : null;
    }

    /**
     * Turns craftCount copies of material into one gear of id maxDur. The checks run in order:
     * combinable, enough copies, at least one free bag entry; the first failure only shows a
     * message. Example: a stack of 5 with craftCount 3 keeps 2 copies, while a stack of exactly 3
     * is removed.
     */
    public static void synthesize(Gear material, int bagSlot) {
        if (material.maxDur == 0) {
            Toast.showMessage("不可合成");
        } else if (material.stackCount < material.craftCount) {
            Toast.showMessage("材料数量缺少" + (material.craftCount - material.stackCount) + "个");
        } else {
            // Free space counts bag entries, not copies.
            int freeSpace = bagCapacity - GameCanvas.bag.size();
            if (freeSpace <= 0) {
                Toast.showMessage("空间不足");
            } else {
                // All removals hit the same bagSlot. Since stackCount is at least craftCount here,
                // the entry can disappear only on the last removal.
                for (int n = 0; n < material.craftCount; n++) {
                    removeFromBag(bagSlot);
                }

                Gear result = new Gear(material.maxDur);
                addToBag(result);
                Toast.showMessage("成功合成:" + result.gearName);
            }
        }
    }

    /**
     * Replaces gearData for all items and must run before any Gear is constructed.
     */
    public static void loadData(String path) {
        gearData = new DataTable(path);
    }

    /**
     * Linear search on the index field, returning the bag position or -1.
     */
    public static int indexOfGear(int index) {
        for (int pos = 0; pos < GameCanvas.bag.size(); pos++) {
            if (((Gear) GameCanvas.bag.elementAt(pos)).index == index) {
                return pos;
            }
        }

        return -1;
    }

    public static void reset() {
    }

}
