/*
 * Turns the game state into one byte record and back, using paired write and read helpers that
 * must stay in the same field order. save builds the whole record in memory and stores it with a
 * single setRecord call. load reads every field into local variables first and only then assigns
 * the statics, so any read error leaves the game unchanged. Gear is stored as its table id plus
 * the values it rolled, and rebuilt through its table constructor and recalcStats. Shortcut items
 * are stored as bag positions, so the bag must be read before the bar. restoreHero completes a
 * load made before a hero exists, and slotTime reads only the header.
 */
package app.game;

import app.storage.LoadException;
import app.storage.RecordStore;
import app.storage.SaveException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Saves the game's state into slot n of the "save" store (file save<n>.dat) and loads it back.
 * The file is a DataOutputStream: the version, the play frames (read alone by slotTime), money,
 * shared experience, the hero's stats, the roles with their equipment, the bag, the tasks, the
 * achievements, the skills, the shortcut bar and the script variables.
 */
public final class SaveGame {
    /**
     * load and slotTime reject any record whose first int differs from this value.
     */
    static final int VERSION = 1;

    /**
     * The hero's stats of the last load, kept until restoreHero hands them to the hero; null when
     * there are none to hand over.
     */
    static int[] hero;

    public static void save(int slot) throws SaveException {
        // If an IOException occurs, setRecord is never reached, so the stored slot keeps its
        // previous contents.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(VERSION);
            out.writeInt(GameCanvas.playFrames);
            out.writeInt(GameCanvas.money);
            out.writeInt(GameCanvas.sharedExp);
            // the hero's stats include what its equipment adds
            Unit u = GameCanvas.player;
            // These eleven values are read back by readInts(in, 11) and assigned by restore in
            // this same order, hp at 0 through speed at 10.
            int[] stats = {u.hp, u.hpMax, u.mp, u.mpMax, u.attack, u.defense, u.bonusStat, u.attackChance, u.attackBonus, u.level, u.speed};
            writeInts(out, stats);
            out.writeInt(StageTable.loadIndex);
            out.writeInt(StageTable.levels.size());
            for (int i = 0; i < StageTable.levels.size(); i++) {
                StageTable role = (StageTable) StageTable.levels.elementAt(i);
                // load reads these ten values back into the same fields in this order.
                writeInts(out, new int[]{role.hp, role.atk, role.def, role.speed, role.cost, role.range, role.coins, role.exp, role.unlocked, role.stars});
                out.writeInt(role.slots.length);
                for (int s = 0; s < role.slots.length; s++) {
                    // A flag is written for each equipment slot, so empty slots come back as null
                    // and the array keeps its length.
                    out.writeBoolean(role.slots[s] != null);
                    if (role.slots[s] != null) {
                        writeGear(out, role.slots[s]);
                    }
                }
            }
            out.writeInt(GameCanvas.bag.size());
            for (int i = 0; i < GameCanvas.bag.size(); i++) {
                writeGear(out, (Gear) GameCanvas.bag.elementAt(i));
            }
            out.writeInt(Task.taskList.size());
            for (int i = 0; i < Task.taskList.size(); i++) {
                // Only the first int of each task entry is saved; load rebuilds each task as a
                // one-element array.
                out.writeInt(((int[]) Task.taskList.elementAt(i))[0]);
            }
            out.writeInt(Achievement.achievements.size());
            for (int i = 0; i < Achievement.achievements.size(); i++) {
                // One byte is written per achievement. The count before them tells load how many
                // bytes to read.
                out.writeByte(((Achievement) Achievement.achievements.elementAt(i)).done);
            }
            writeInts(out, new int[]{Achievement.killCount, Achievement.buildCount, Achievement.levelCount, Achievement.shotCount,
                    Achievement.scoreCount, Achievement.upgradeCount, Achievement.waveCount});
            // The length is written first, so load sizes the levels array from the record rather
            // than from the current table.
            out.writeInt(SkillData.levels.length);
            writeInts(out, SkillData.levels);
            out.writeInt(SkillData.totalStock);
            // per shortcut slot: -1 empty, 0 and the item's bag position, or 1 and the skill id
            out.writeInt(QuickSlot.page);
            for (int i = 0; i < QuickSlot.slots.length; i++) {
                QuickSlot q = QuickSlot.slots[i];
                out.writeByte(q == null ? -1 : q.kind);
                // For example, a slot holding the bag's third item writes 0 then 2, skill 14
                // writes 1 then 14, and an empty slot writes -1 then 0. An item that is not in the
                // bag writes 0 then -1, and load leaves that slot empty.
                out.writeInt(q == null ? 0 : q.kind == 0 ? GameCanvas.bag.indexOf(q.item) : q.skill.id);
            }
            out.writeInt(GameCanvas.variables.size());
            // The Hashtable gives no fixed order, so the written order of the variables can change
            // from one save to the next. load collects them back into a Hashtable, so the order
            // does not matter.
            for (Enumeration e = GameCanvas.variables.keys(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                int[] v = (int[]) GameCanvas.variables.get(name);
                out.writeUTF(name);
                out.writeInt(v[0]);
                out.writeInt(v[1]);
            }
            // Closing flushes the data stream into bytes before toByteArray is called.
            out.close();
        } catch (IOException e) {
            throw new SaveException(e.toString());
        }
        new RecordStore("save").setRecord(slot, bytes.toByteArray());
    }

    /**
     * Returns false, changing nothing, when the slot is empty. The whole file is read before any
     * state is set, so a damaged file throws LoadException and leaves the game as it was. The
     * hero's stats go to GameCanvas.player when there is one, else they wait in hero for
     * restoreHero. The hero is not moved: variable d holds the saved map.
     */
    public static boolean load(int slot) throws LoadException {
        // A slot with no record returns null here, and load reports false.
        byte[] data = new RecordStore("save").getRecord(slot);
        if (data == null) {
            return false;
        }

        int frames, money, shared, role;
        int[] stats, counters, levels;
        int stock, page;
        byte[] done;
        Vector roles = new Vector();
        Vector bag = new Vector();
        Vector tasks = new Vector();
        // Exactly this many kind and reference pairs are read, so the bar length must match the
        // length used when saving.
        QuickSlot[] bar = new QuickSlot[QuickSlot.slots.length];
        Hashtable variables = new Hashtable();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != VERSION) {
                throw new LoadException("save" + slot + ": not a save of this version");
            }
            frames = in.readInt();
            money = in.readInt();
            shared = in.readInt();
            stats = readInts(in, 11);
            role = in.readInt();
            // Each list starts with its count, and the loop counts down from that number.
            for (int i = in.readInt(); i > 0; i--) {
                StageTable entry = new StageTable();
                int[] v = readInts(in, 10);
                entry.hp = v[0];
                entry.atk = v[1];
                entry.def = v[2];
                entry.speed = v[3];
                entry.cost = v[4];
                entry.range = v[5];
                entry.coins = v[6];
                entry.exp = v[7];
                entry.unlocked = v[8];
                entry.stars = v[9];
                entry.slots = new Gear[in.readInt()];
                for (int s = 0; s < entry.slots.length; s++) {
                    entry.slots[s] = in.readBoolean() ? readGear(in) : null;
                }
                roles.addElement(entry);
            }
            for (int i = in.readInt(); i > 0; i--) {
                bag.addElement(readGear(in));
            }
            for (int i = in.readInt(); i > 0; i--) {
                tasks.addElement(new int[]{in.readInt()});
            }
            done = new byte[in.readInt()];
            in.readFully(done);
            counters = readInts(in, 7);
            levels = readInts(in, in.readInt());
            stock = in.readInt();
            page = in.readInt();
            for (int i = 0; i < bar.length; i++) {
                int kind = in.readByte();
                int ref = in.readInt();
                // The kind field defaults to 0, so item entries need no assignment for it. The bag
                // has already been read here, and a reference past its end throws an index
                // exception, which the catch below turns into a LoadException.
                if (kind == 0 && ref >= 0) {
                    bar[i] = new QuickSlot();
                    bar[i].item = (Gear) bag.elementAt(ref);
                } else if (kind == 1) {
                    bar[i] = new QuickSlot();
                    bar[i].kind = 1;
                    // The skill is rebuilt from its table row. Its slotIndexes entry is written
                    // only later, once the whole record has read without error.
                    bar[i].skill = new SkillData(ref);
                    bar[i].skill.slot = (byte) i;
                }
            }
            for (int i = in.readInt(); i > 0; i--) {
                String name = in.readUTF();
                variables.put(name, readInts(in, 2));
            }
        } catch (IOException | RuntimeException e) {
            // a short or garbled file: nothing has been set yet
            throw new LoadException("save" + slot + ": " + e);
        }

        GameCanvas.playFrames = frames;
        GameCanvas.money = money;
        GameCanvas.sharedExp = shared;
        if (GameCanvas.player != null) {
            hero = null;
            restore(GameCanvas.player, stats);
        } else {
            hero = stats;
        }
        StageTable.loadIndex = role;
        // replace fills the existing Vectors in place, so other code that holds these Vector
        // objects sees the loaded contents.
        replace(StageTable.levels, roles);
        replace(GameCanvas.bag, bag);
        replace(Task.taskList, tasks);
        for (int i = 0; i < done.length; i++) {
            ((Achievement) Achievement.achievements.elementAt(i)).done = done[i];
        }
        Achievement.killCount = counters[0];
        Achievement.buildCount = counters[1];
        Achievement.levelCount = counters[2];
        Achievement.shotCount = counters[3];
        Achievement.scoreCount = counters[4];
        Achievement.upgradeCount = counters[5];
        Achievement.waveCount = counters[6];
        SkillData.levels = levels;
        SkillData.totalStock = stock;
        // Clearing the bar first resets the back-references of the old items and skills. The new
        // entries are then installed directly, without the pruning that assignSkill and assignItem
        // do.
        QuickSlot.clearAll();
        QuickSlot.page = page;
        for (int i = 0; i < bar.length; i++) {
            QuickSlot.slots[i] = bar[i];
            if (bar[i] != null && bar[i].kind == 1) {
                // Item entries need no work here, because each loaded Gear already carries its
                // saved index.
                SkillData.slotIndexes[bar[i].skill.id] = i;
            }
        }
        GameCanvas.variables.clear();
        GameCanvas.variables.putAll(variables);

        // The saved hero stats already hold what the equipment adds, so the equipped gear of the
        // current role is applied to a spare unit only, for the statics that equipping sets.
        Gear.statAccumC = 0;
        Gear.statAccumD = 0;
        Gear.lastBuffChance = 0;
        Gear.lastBuffId = 0;
        // With no roles loaded, no gear is applied and these four statics stay zero.
        if (StageTable.levels.size() > 0) {
            Gear[] worn = StageTable.get(StageTable.loadIndex).slots;
            Unit spare = new Unit();
            for (int s = 0; s < worn.length; s++) {
                if (worn[s] != null) {
                    Gear.applyGearStats(spare, worn[s], 0);
                }
            }
        }
        return true;
    }

    /**
     * Gives the hero the stats of the last load made while there was no hero, once; a hero made
     * by a new game keeps its own.
     */
    public static void restoreHero(Unit unit) {
        // If no stored stats are waiting, the hero keeps its own values, and a second call does
        // nothing.
        if (hero != null) {
            restore(unit, hero);
            hero = null;
        }
    }

    /**
     * The slot's play time as (hours << 16) | (minutes << 8), the value widget type 2 shows for a
     * ?saveN4 code, or -1 when the slot is empty or cannot be read.
     */
    public static int slotTime(int slot) {
        try {
            byte[] data = new RecordStore("save").getRecord(slot);
            if (data == null) {
                return -1;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != VERSION) {
                return -1;
            }
            // the same frame length as GameCanvas.getTimeUnit
            int minutes = in.readInt() * 60 / 60000;
            return ((minutes / 60) << 16) | ((minutes % 60) << 8);
        } catch (LoadException | IOException e) {
            return -1;
        }
    }

    private static void restore(Unit u, int[] stats) {
        u.hp = stats[0];
        u.hpMax = stats[1];
        u.mp = stats[2];
        u.mpMax = stats[3];
        u.attack = stats[4];
        u.defense = stats[5];
        u.bonusStat = stats[6];
        u.attackChance = stats[7];
        u.attackBonus = stats[8];
        u.level = stats[9];
        u.speed = stats[10];
    }

    /**
     * The target is emptied before copying, so passing the same Vector as both arguments would
     * leave it empty.
     */
    private static void replace(Vector to, Vector from) {
        to.removeAllElements();
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
    }

    /** Only what the tables cannot give: the rest comes back from loadStats and recalcStats. */
    private static void writeGear(DataOutputStream out, Gear gear) throws IOException {
        // Eight ints come first, and readGear reads them back by position in this order.
        writeInts(out, new int[]{gear.gearId, gear.stackCount, gear.rarity, gear.socketCountCur, gear.socketMax, gear.enhanceLevel,
                gear.setCount, gear.index});
        writeArray(out, gear.sockets);
        writeArray(out, gear.effectTypes);
        writeArray(out, gear.effectValues);
    }

    /**
     * Gear(int, byte) sets the table stats and rolls nothing, so one recalcStats adds the effects
     * and gems as they were.
     */
    private static Gear readGear(DataInputStream in) throws IOException {
        int[] v = readInts(in, 8);
        Gear gear = new Gear(v[0], (byte) 0);
        gear.stackCount = v[1];
        gear.rarity = v[2];
        gear.socketCountCur = v[3];
        gear.socketMax = v[4];
        gear.enhanceLevel = v[5];
        gear.setCount = v[6];
        // The restored index is the shortcut back-reference that QuickSlot compares against each
        // entry's position.
        gear.index = v[7];
        gear.sockets = readArray(in);
        gear.effectTypes = readArray(in);
        gear.effectValues = readArray(in);
        // recalcStats runs only after sockets and effects are set, because it works from them.
        gear.recalcStats();
        return gear;
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in, int n) throws IOException {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** The length first, -1 for null. */
    private static void writeArray(DataOutputStream out, int[] values) throws IOException {
        // An empty array writes 0 and reads back as an empty array. Only null writes -1 and reads
        // back as null.
        out.writeInt(values == null ? -1 : values.length);
        if (values != null) {
            writeInts(out, values);
        }
    }

    private static int[] readArray(DataInputStream in) throws IOException {
        int n = in.readInt();
        return n < 0 ? null : readInts(in, n);
    }
}
