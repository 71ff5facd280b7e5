/*
 * Holds a compact copy of one row of its own data table, mostly narrowed to bytes so values above
 * 127 wrap, plus the level, owner link and targeting taken from the unit that uses it.
 * setFromItemFlag reads the row and, when given a unit, replaces damage and remaps slotType from
 * unit.mirrored. changed records whether the row differs from gearIndex.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameMain;

public final class GearState {
   byte id;
   int level;
   int damage;
   int unitLink;
   byte slotType;
   byte levelType;
   byte targetMode;
   byte gearIndex = -1;
   String name;
   byte kind;
   byte subKind;
   byte attrM;
   byte durBase;
   byte pctAtk;
   int pctDef;
   byte comboGain;
   byte stunGain;
   byte launchSpeed;
   byte hitAdd;
   byte hpAdd;
   byte mpAdd;
   boolean grabs;
   byte dodgeB;
   byte atkBonus;
   byte hpBonus;
   byte chance;
   int power;
   String desc;
   String extraText;
   byte mode;
   boolean changed;
   /**
    * Shared table read by setFromItemFlag; every constructor reads it, so it must be set before
    * any GearState is built.
    */
   static DataTable data;

   /**
    * Starts on row 0 with gearIndex 0, so changed ends up false.
    */
   public GearState() {
      this.levelType = -1;
      this.chance = 100;
      this.gearIndex = 0;
      this.setFromItem(0, null, 0);
   }

   /**
    * A power of 0 becomes 50, and a chance of 0 or less becomes 100. chance is narrowed to a byte
    * first, so 200 wraps to -56 and also becomes 100.
    */
   public final void setLevelParams(int newType, int newPower, int newChance) {
      this.levelType = (byte)newType;
      this.power = newPower;
      this.chance = (byte)newChance;
      if (this.power == 0) {
         this.power = 50;
      }

      if (this.chance <= 0) {
         this.chance = 100;
      }

   }

   public GearState(int itemId, Unit unit) {
      this.levelType = -1;
      this.chance = 100;
      this.gearIndex = (byte)itemId;
      this.setFromItem(itemId, unit, 0);
   }

   public GearState(int itemId, Unit unit, int newLevel) {
      this.levelType = -1;
      this.chance = 100;
      this.gearIndex = (byte)itemId;
      this.setFromItem(itemId, unit, newLevel);
   }

   public final void setFromItem(int itemId, Unit unit, int newLevel) {
      this.setFromItemFlag(itemId, unit, newLevel, true);
   }

   public final void setFromItemFlag(int itemId, Unit unit, int newLevel, boolean applyOwner) {
      // changed compares the new row with gearIndex, which only the constructors set; this method
      // updates id, not gearIndex.
      if (itemId != this.gearIndex) {
         this.changed = true;
      } else {
         this.changed = false;
      }

      this.id = (byte)itemId;
      this.kind = (byte)data.getValue(itemId, 1);
      this.subKind = (byte)data.getValue(itemId, 2);
      this.attrM = (byte)data.getValue(itemId, 3);
      this.slotType = (byte)data.getValue(itemId, 4);
      this.durBase = (byte)data.getValue(itemId, 5);
      this.pctAtk = (byte)data.getValue(itemId, 6);
      this.pctDef = data.getValue(itemId, 7);
      this.comboGain = (byte)data.getValue(itemId, 8);
      this.stunGain = (byte)data.getValue(itemId, 9);
      this.launchSpeed = (byte)data.getValue(itemId, 10);
      this.hitAdd = (byte)data.getValue(itemId, 11);
      this.hpAdd = (byte)data.getValue(itemId, 12);
      this.mpAdd = (byte)data.getValue(itemId, 13);
      this.grabs = data.getValue(itemId, 14) != 0;
      this.dodgeB = (byte)data.getValue(itemId, 15);
      this.atkBonus = (byte)data.getValue(itemId, 16);
      this.damage = data.getValue(itemId, 17);
      this.hpBonus = (byte)data.getValue(itemId, 18);
      this.name = data.strings[0][itemId];
      this.desc = data.strings[1][itemId];
      if (unit != null) {
         // With an owner, damage comes from unit.attack instead of column 17. A value of 1 or
         // less becomes 10.
         this.damage = unit.attack;
         if (unit.dead) {
            GameMain.getRandom(1, 10);
         }

         if (this.damage <= 1) {
            this.damage = 10;
         }

         // slotType -1 copies unit.mirrored. A slotType of 0 takes the opposite of a mirrored
         // value of 0 or 1 and stays 0 for any other value. Any other slotType drops by one, so 2
         // becomes 1.
         switch(this.slotType) {
         case -1:
            this.slotType = unit.mirrored;
            break;
         case 0:
            if (unit.mirrored == 1) {
               this.slotType = 0;
            } else if (unit.mirrored == 0) {
               this.slotType = 1;
            }
            break;
         default:
            this.slotType = (byte)(this.slotType - 1);
         }
      }

      // Level and owner data are written only when applyOwner is true. Units of type 0 always get
      // targetMode 1.
      if (applyOwner) {
         // Without a unit, targetMode and unitLink keep their earlier values; only level is
         // written.
         this.level = newLevel;
         if (unit != null) {
            if (unit.lastAction == 0) {
               this.targetMode = 1;
            } else {
               this.targetMode = unit.sourceId;
            }

            this.unitLink = unit.unitIndex;
         }
      }

   }
}
