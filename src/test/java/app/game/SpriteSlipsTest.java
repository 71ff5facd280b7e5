/*
 * Pixel tests for drawing in the sprite classes and the map view, run with Robolectric's native
 * graphics so that Bitmap pixels are real. Each test draws into a 200x200 bitmap through a
 * GraphicsCanvas and reads pixels back. setUp zeroes the camera and clears the state, shadow image
 * and player, so that world positions are also screen positions. Further tests parse a hand-built
 * binary with PackedData and check what three ImageEffects calls return.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Slips in the sprite classes: Unit, Effect, Sprite, PackedData and ImageEffects; the map view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSlipsTest {
    /**
     * Opaque colours, so a drawn pixel can never read back as 0, the transparent value of a fresh
     * bitmap.
     */
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    private Bitmap screen;
    private GraphicsCanvas g;

    @Before
    public void setUp() {
        EngineState.reset();
        GameCanvas.state = 0;
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
        GameCanvas.shadowImage = null;
        GameCanvas.player = null;
        screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        g = new GraphicsCanvas(new Canvas(screen));
    }

    @After
    public void tearDown() {
        GameCanvas.player = null;
        // coinFrame is put back because the dropped-item test changes it.
        GameCanvas.coinFrame = 0;
        ResourceArchive.instance = null;
    }

    /** Frame 0 is a 4x4 rect of image 0; group 0 is empty, group 1 shows frame 0 at the origin. */
    private static void giveTwoGroups(Sprite sprite, Image image) {
        sprite.images = new Image[] {image};
        sprite.frames = new Rect[] {new Rect(0, 0, 4, 4)};
        EntityRegistry empty = new EntityRegistry();
        EntityRegistry shown = new EntityRegistry();
        shown.frameList.addElement(new SpriteFrame(0, 0, 0, 0, 0, 0, 0, 100, 0));
        // The empty group 0 makes a draw of the wrong group leave the screen blank, so the pixel
        // checks fail.
        sprite.groups = new EntityRegistry[] {empty, shown};
        sprite.animIndex = 0;
        sprite.frameIndex = 1;
    }

    @Test
    public void leftFacingUnitDrawsItsCurrentFrame() {
        Unit unit = new Unit();
        giveTwoGroups(unit, Fixtures.solid(4, 4, RED));
        unit.mirrored = 1;
        unit.posX = 50;
        unit.posY = 50;

        unit.draw(g);

        // mirrored, the 4 px part lies just left of the unit's x
        assertEquals(RED, screen.getPixel(48, 51));
    }

    @Test
    public void afterImageTrailUsesCurrentFrame() {
        Unit unit = new Unit();
        giveTwoGroups(unit, Fixtures.solid(4, 4, RED));
        unit.extraImages = new Image[] {Fixtures.solid(4, 4, GREEN)};
        unit.trailOn = true;
        unit.posX = 50;
        unit.posY = 50;
        // the unit itself is drawn 20 px right of its trail
        unit.jitterX = 20;

        unit.draw(g);

        assertEquals(GREEN, screen.getPixel(51, 51));
    }

    @Test
    public void droppedItemDrawsFrameZeroForFrameEqualToCount() {
        Effect drop = new Effect("/no-such-effect");
        drop.images = new Image[] {Fixtures.solid(4, 4, RED)};
        drop.frames = new Rect[] {new Rect(0, 0, 4, 4)};
        EntityRegistry group = new EntityRegistry();
        group.frameList.addElement(new SpriteFrame(0, 0, 0, 0, 0, 0, 0, 100, 0));
        drop.groups = new EntityRegistry[] {group};
        drop.frameIndex = 0;
        drop.state = 6;
        drop.visible = true;
        drop.landed = true;
        drop.itemId = -1;
        drop.posX2 = 50;
        drop.posY2 = 50;
        GameCanvas.player = new Unit();
        GameCanvas.player.posX = 1000;
        GameCanvas.player.posY = 1000;
        // coinFrame equals the frame count, one past the last frame, which the drop must treat as
        // frame 0.
        GameCanvas.coinFrame = drop.frames.length;

        drop.draw(g);

        // drawn at (posX2 - 8, posY2 - 16)
        assertEquals(RED, screen.getPixel(43, 35));
    }

    /** Draws a page holding only this widget, at (10,10), 150x60. */
    private void drawAlone(ActionBuilder widget, int frame, String code) {
        widget.frame = frame;
        widget.text = "list";
        widget.code = code;
        // The rows from 10 to 39 that hasPaint scans lie inside this box.
        widget.items = new Rect(10, 10, 150, 60);
        EntityRegistry group = new EntityRegistry();
        group.widgets = new Vector();
        group.widgets.addElement(widget);
        Sprite sprite = new Sprite();
        sprite.groups = new EntityRegistry[] {group};

        sprite.drawWidgets(g, 0, 0, null);
    }

    @Test
    public void listWidgetWithoutLiveItemsIsDrawn() {
        // Frame 10 is the list; its code names "no-menu", so there are no live items, and the
        // first row must still be painted.
        drawAlone(new ActionBuilder(), 10, "AAAA+BBBB,1,20,no-menu");

        assertTrue("the list's first row is painted", hasPaint(screen, 10, 10, 150, 30));
    }

    @Test
    public void gridWidgetOfAnUnknownMenuIsSkipped() {
        ActionBuilder grid = new ActionBuilder();

        // The grid names the menu "other"; drawing it must leave grid.screen null.
        drawAlone(grid, 6, "0,0,40,40,other,2");

        assertNull(grid.screen);
    }

    /** A 20x12 map of 16 px tiles, red but for a blue last column, seen through a 160x160 view. */
    private static MapViewport stripedMap() {
        // The 32x16 tile image has tile 1 red on the left and tile 2 blue on the right, so id 1
        // paints red and id 2 blue.
        int[] tiles = new int[32 * 16];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = i % 32 < 16 ? RED : BLUE;
        }
        short[][] ids = new short[12][20];
        for (short[] row : ids) {
            Arrays.fill(row, (short) 1);
            row[19] = 2;
        }
        MapViewport map = new MapViewport(160, 160, 16);
        // The map is 20x16=320 px wide and 12x16=192 tall, larger than the 160x160 view.
        map.setMap(new Image(Bitmap.createBitmap(tiles, 32, 16, Bitmap.Config.ARGB_8888)), ids, new byte[12][20]);
        return map;
    }

    @Test
    public void mapViewDrawsOnlyInsideTheView() {
        stripedMap().paint(g, 0);

        // (150,150) lies inside the view; points at 170 on either axis lie outside it and must
        // stay empty.
        assertEquals(RED, screen.getPixel(150, 150));
        assertEquals(0, screen.getPixel(170, 10));
        assertEquals(0, screen.getPixel(10, 170));
    }

    @Test
    public void mapScrolledPastItsRightEdgeStopsThereAndStillMovesDown() {
        MapViewport map = stripedMap();
        for (int i = 0; i < 9; i++) {
            map.scroll(16, 0);
        }
        // Nine scrolls bring x to 144; the extra 32 would make 176, past the largest offset of
        // 320-160=160, so x stops at 160 while y still moves to 16.
        map.scroll(32, 16);
        map.paint(g, 0);

        assertEquals(160, map.offsetX);
        assertEquals(16, map.offsetY);
        // the map's last column fills the view's right edge
        assertEquals(BLUE, screen.getPixel(150, 10));
    }

    @Test
    public void widgetNamedMinusOneIsBackground() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeBytes("ACT2");
        out.writeUTF("");
        out.writeShort(0); // image names
        out.writeShort(1); // frames
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(4);
        out.writeShort(4);
        out.writeByte(0);
        out.writeShort(1); // groups
        out.writeShort(0); // parts
        for (int i = 0; i < 8; i++) {
            out.writeShort(0); // bounding and collision boxes
        }
        out.writeShort(0); // animations
        out.writeShort(1); // widgets of group 0
        // The widget's name is "-1"; the parsed widget must have timer -1.
        out.writeUTF("-1");
        out.writeUTF("");
        out.writeShort(1);
        for (int i = 0; i < 8; i++) {
            out.writeShort(i < 4 ? 5 : 0); // box, then slots
        }

        PackedData data = new PackedData(buf.toByteArray());

        ActionBuilder widget = (ActionBuilder) data.groups[0].widgets.elementAt(0);
        assertEquals(-1, widget.timer);
    }

    @Test
    public void withAlphaReturnsTheFadedImage() {
        Image faded = ImageEffects.withAlpha(Fixtures.solid(2, 2, RED), 50, 0);

        // The check expects 127, which is 255*50/100 with integer division.
        assertEquals(127, Color.alpha(faded.getBitmap().getPixel(1, 1)));
    }

    @Test
    public void rotateReturnsTheTurnedImage() {
        int[] pixels = {RED, BLUE};
        Image image = new Image(Bitmap.createBitmap(pixels, 2, 1, Bitmap.Config.ARGB_8888));

        Image turned = ImageEffects.rotate(image, 0, 0, 90, new int[2]);

        // radius sqrt(5) gives a 5x5 square; the pivot pixel lands at (2,2), its right
        // neighbour one row above
        assertEquals(5, turned.getWidth());
        assertEquals(RED, turned.getBitmap().getPixel(2, 2));
        assertEquals(BLUE, turned.getBitmap().getPixel(2, 1));
    }

    @Test
    public void scaleReturnsTheEnlargedImage() {
        int[] pixels = {RED, GREEN, BLUE, RED};
        Image image = new Image(Bitmap.createBitmap(pixels, 2, 2, Bitmap.Config.ARGB_8888));

        Image big = ImageEffects.scale(image, 4, 4);

        // A 2x2 image doubled to 4x4: (3,0) comes from source (1,0), green, and (0,3) from (0,1),
        // blue.
        assertEquals(GREEN, big.getBitmap().getPixel(3, 0));
        assertEquals(BLUE, big.getBitmap().getPixel(0, 3));
    }

    /**
     * Any non-zero pixel in the rectangle counts; the scan stops at the first one found.
     */
    static boolean hasPaint(Bitmap bitmap, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (bitmap.getPixel(i, j) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
