/*
 * Robolectric tests with native graphics that pin down edge cases in menus, bag items, the
 * status-effect table, dialogs and the scrolling banner. setUp resets the engine's static state
 * and sets up a 480 x 320 screen backed by a bitmap, so a draw can be checked by looking for
 * painted pixels. tearDown resets again and clears the tables and archive a test may have
 * installed. The tables come from Fixtures, so each case runs on a few hand-made rows.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Slips in menus, items and boxes: MenuView, Gear, Unit's effect table check, Dialog, ScrollBanner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuSlipsTest {
    private Bitmap screen;
    private GraphicsCanvas g;

    @Before
    public void setUp() {
        EngineState.reset();
        GameCanvas.screenWidth = 480;
        GameCanvas.screenHeight = 320;
        screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        // Everything drawn through g lands in screen, which the paint assertions inspect.
        g = new GraphicsCanvas(new Canvas(screen));
    }

    @After
    public void tearDown() {
        EngineState.reset();
        GameCanvas.smallScreen = false;
        Gear.gearData = null;
        RecordEntry.table = null;
        Unit.table = null;
        ResourceArchive.instance = null;
    }

    /** Gear table: 30 one-byte fields, then name and description. */
    private static void loadGearTable(int[]... records) throws Exception {
        StringBuilder strings = new StringBuilder();
        for (int i = 0; i < records.length; i++) {
            // Record i is named "G" plus i with the description "d" plus i, so record 0 is "G0".
            strings.append(i > 0 ? ";" : "").append("G").append(i).append(";d").append(i);
        }
        Gear.gearData = Fixtures.table(2, strings.toString(), records);
    }

    @Test
    public void gearListRowShowsItsOwnLevel() throws Exception {
        // Field 5 of the one record is 3, and the expected row text is the name "G0" followed by
        // that 3 and "级".
        loadGearTable(Fixtures.record(30, 5, 3)); // durBase 3
        GameCanvas.gearList.addElement(new Gear(0, (byte) 0));
        ActionBuilder row = new ActionBuilder();
        row.items = new Rect(0, 0, 200, 40);
        MenuView view = new MenuView();
        // A minimal list: one label and one group holding the single row widget that applyChoice
        // fills in.
        view.list = new Unit();
        view.list.labels = new String[] {"000"};
        view.list.groups = new EntityRegistry[] {new EntityRegistry()};
        view.list.groups[0].widgets = new Vector();
        view.list.groups[0].widgets.addElement(row);
        MenuView.push(view);

        MenuView.applyChoice(0, "&B", -1, -1, true, 0, 0);

        assertEquals("G03级", row.action.lines[0]);
    }

    @Test
    public void touchWithTextListOnTopFindsNoItem() {
        MenuView.push(new MenuView(10, 10, null, new String[] {"a", "b"}, 0));

        // A touch inside a text list's area still gives -1, because a plain text list holds no
        // items.
        assertEquals(-1, MenuView.findItemAt(15, 15, 1));
    }

    @Test
    public void socketingKeepsTheStackCount() throws Exception {
        // Record 1 has field 12 set to 5 and serves as the gem inserted below.
        loadGearTable(Fixtures.record(30), Fixtures.record(30, 12, 5)); // gear 0, gem 1
        Gear gear = new Gear(0, (byte) 0);
        // Three sockets, all 0, which is empty.
        gear.sockets = new int[3];

        gear.insertGem(1);

        // The gear was a single piece, and inserting the gem must not change that count.
        assertEquals(1, gear.stackCount);
    }

    @Test
    public void effectIdEqualToRecordCountIsIgnored() throws Exception {
        // two records of 22 numeric and 2 string fields: the field count is larger than the
        // record count
        RecordEntry.table = Fixtures.table(2, "a;b;c;d", Fixtures.record(22), Fixtures.record(22));
        Unit unit = new Unit();

        // Id 2 equals the record count, one past the last row, so no effect may be added.
        unit.addEffectAt(2, 0);

        assertEquals(0, unit.hitEffects.size());
    }

    @Test
    public void talkBoxDrawsWhenAUnitRowHasNoName() throws Exception {
        // two unit rows of 9 numeric and 3 string fields; the string section names only the first
        Unit.table = Fixtures.table(3, "hero;hero;hero", Fixtures.record(9), Fixtures.record(9));

        // Painting must finish and leave pixels on the screen, even though the table's strings run
        // out before the second row's name.
        new TextBox("elder", "hello", 1, 0).paint(g);

        assertTrue(SpriteSlipsTest.hasPaint(screen, 0, 0, 480, 320));
    }

    @Test
    public void smallScreenDialogWithOnlyConfirmLabelDrawsIt() {
        GameCanvas.smallScreen = true;
        // A 160 x 100 box at (100, 100): its right edge is at x 260 and its bottom edge at y 200,
        // which frames the area checked below.
        Dialog dialog = new Dialog(null, "", 100, 100, 160, 100, 0);
        dialog.showBackground = false;
        dialog.cancelLabel = null;

        dialog.draw(g);

        // the confirm label sits in the bottom right corner
        assertTrue(SpriteSlipsTest.hasPaint(screen, 180, 200 - GameCanvas.fontHeight - 3, 80, GameCanvas.fontHeight + 3));
    }

    @Test
    public void bannerOpensToHalfHeightOnFirstFrame() {
        ScrollBanner banner = new ScrollBanner();
        banner.lines = new String[] {"news"};
        banner.shift = 2;
        // The banner is given a shift of 2 and a disappear of -1 before it is queued.
        banner.disappear = -1;
        ScrollBanner.messages.addElement(banner);

        banner.draw(g);

        // After one draw the banner's offset has reached exactly half of its clip height.
        assertEquals(banner.clipHeight / 2, banner.offset);
    }
}
