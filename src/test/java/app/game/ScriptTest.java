/*
 * Tests the script interpreter through GameCanvas's static entry points: reading arguments,
 * resolving names to numbers, conditions, and running a unit's script step by step. Each test
 * starts from EngineState.reset and a new GameCanvas. start() gives a Unit its script lines as
 * labels and asks for an entry, and every GameCanvas.step then advances that unit. A line is a
 * three-digit code followed by comma-separated arguments, counted from 1.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script interpreter's rules: arguments, conditions, entry points, jumps, waits, variables. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {

    @Before
    public void reset() {
        EngineState.reset();
        new GameCanvas();
    }

    private static Unit start(int entry, String... lines) {
        Unit u = new Unit();
        u.labels = lines;
        u.setAction(entry, true);
        return u;
    }

    @Test
    public void argumentsAreNumberedFromOneAfterTheCodeAndResolveToNumbers() {
        assertEquals("b+c", GameCanvas.readStringArg("021 a,b+c", 2));
        assertEquals("hp", GameCanvas.readStringArg("000hp", 1));
        // An argument past the last one reads as an empty string, not null.
        assertEquals("", GameCanvas.readStringArg("021 a", 3));
        GameCanvas.runCommand("gs", 42);
        // A number resolves as itself and a name as its variable's value, so "gs" gives the 42 set
        // by runCommand.
        assertEquals(-7, GameCanvas.resolveVariable("008 x,-7", 2, null));
        assertEquals(42, GameCanvas.resolveVariable("008 x,gs", 2, null));
        // an unknown name is a variable that was never set
        assertEquals(0, GameCanvas.resolveVariable("008 x,nothing", 2, null));
        GameCanvas.money = 55;
        // "money" resolves to GameCanvas.money rather than to a script variable.
        assertEquals(55, GameCanvas.resolveVariable("000money", 1, null));
    }

    @Test
    public void conditionsCompareOrTestForNotZero() {
        GameCanvas.runCommand("d", 3);
        // The operators are =, !, < and >; with d at 3, d<4 holds and d>3 does not.
        assertTrue(GameCanvas.checkCondition("005 d=3", null));
        assertFalse(GameCanvas.checkCondition("005 d!3", null));
        assertTrue(GameCanvas.checkCondition("005 d<4", null));
        assertFalse(GameCanvas.checkCondition("005 d>3", null));
        // A bare name is true when its value is non-zero; d is 3 here, and paid was never set.
        assertTrue(GameCanvas.checkCondition("000d", null));
        assertFalse(GameCanvas.checkCondition("000paid", null));
        assertTrue(GameCanvas.findKeywordIndex("paid") >= 0);
        assertEquals(-1, GameCanvas.findKeywordIndex("d"));
    }

    @Test
    public void entriesRunToTheNextMarkAndJumpsAndWaitsWork() {
        // Traced: the first step runs entry 0 up to the wait with a=1, the wait holds for two more
        // steps, the fourth step sets a=2, and by the fifth the jump to entry 5 has skipped a=99.
        Unit u = start(0,
                "001 0", "008 a,1", "006 2", "008 a,2", "004 5", "008 a,99",
                "001 5", "008 a,12", "005 a>100", "008 a,50",
                "001 6", "008 a,77");
        GameCanvas.step(u);
        assertEquals(1, GameCanvas.getVariableValue("a"));
        GameCanvas.step(u);
        GameCanvas.step(u);
        assertEquals(1, GameCanvas.getVariableValue("a"));
        GameCanvas.step(u);
        assertEquals(2, GameCanvas.getVariableValue("a"));
        GameCanvas.step(u);
        // entry 5: the failed condition skips the next line, and the mark of entry 6 ends it
        assertEquals(12, GameCanvas.getVariableValue("a"));
        assertEquals(0, u.actionState);
        // a new entry asked for while one runs is taken up at the next step
        u.setAction(6, true);
        GameCanvas.step(u);
        assertEquals(77, GameCanvas.getVariableValue("a"));
    }

    @Test
    public void aTalkKeepsTheLinesAfterAnEmptyOne() {
        // The text after the comma is split on '|'; the empty piece between the bars is dropped,
        // and the lines after it are kept.
        GameCanvas.step(start(0, "030 长老,一||三"));
        TextLine[] lines = GameCanvas.activeDialog.lineObjs;
        assertEquals(2, lines.length);
        assertEquals("三", lines[1].content);
    }

    @Test
    public void aScriptWithoutMarksRunsFromTheTopAndAMissingEntryEndsIt() {
        // With no mark, the script runs from the first line, and "002" ends it before b=6.
        Unit u = start(0, "008 b,5", "002", "008 b,6");
        GameCanvas.step(u);
        assertEquals(5, GameCanvas.getVariableValue("b"));
        assertEquals(0, u.actionState);
        // Entry 3 has no mark, so nothing runs, b keeps 5 and the unit goes idle.
        u = start(3, "008 b,9");
        GameCanvas.step(u);
        assertEquals(5, GameCanvas.getVariableValue("b"));
        assertEquals(0, u.actionState);
    }
}
