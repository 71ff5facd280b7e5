/*
 * Keeps two static lists of Units: actors, drawn by layer in drawSprites, and overlays, drawn by
 * drawOverlays. addSprite loads a Unit and files it by layer, -2 going to overlays. findSprite and
 * updateSprite look actors up by id, and updateAll and the layer-3 draw pass units to
 * GameBridge.canvas.apply. Each layer value gives a behavior: 0 plain, 1 with an extra animation
 * at the entry point, 2 a target health bar, 3 animated and applied, 4 drawn while a hint counter
 * runs down.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

public final class SpriteManager {

    static Vector actors = new Vector();
    static Vector overlays = new Vector();

    /**
     * Returns the first actor with this id, or null; overlays are not searched.
     */
    public static Unit findSprite(int id) {
        for (int i = 0; i < actors.size(); i++) {
            Unit unit = (Unit) actors.elementAt(i);
            if (unit.id == id) {
                return unit;
            }
        }
        return null;
    }

    public static void clearOverlays() {
        overlays.removeAllElements();
    }

    /**
     * Acts on every actor with this id: each is moved by (dx, dy) and given animation frame, then
     * action 0 shows it, 1 hides it and -1 removes it; i steps back after a removal so the next
     * actor isn't skipped.
     */
    public static void updateSprite(int id, int dx, int dy, int action, int frame) {
        for (int i = 0; i < actors.size(); i++) {
            Unit unit = (Unit) actors.elementAt(i);
            if (unit.id != id) {
                continue;
            }
            unit.posX += dx;
            unit.posY += dy;
            unit.setAnimation(frame);
            switch (action) {
                case -1:
                    actors.removeElementAt(i);
                    i--;
                    break;
                case 0:
                    unit.visible = true;
                    break;
                case 1:
                    unit.visible = false;
                    break;
                default:
                    break;
            }
        }
    }

    public static void drawOverlays(GraphicsCanvas g) {
        for (int i = 0; i < overlays.size(); i++) {
            Unit overlay = (Unit) overlays.elementAt(i);
            switch (overlay.layer) {
                default:
                    break;

                case -2:
                    // Layer -2 overlays play only when GameCanvas.state is 1 and the intro has
                    // played; layer -1 ones play every frame.
                    if (GameCanvas.state == 1 && GameCanvas.introPlayed) {
                        overlay.drawAnimation(g, overlay.posX, overlay.posY, overlay.index);
                        overlay.drawWidgets(g, overlay.posX, overlay.posY, overlay);
                        overlay.advance();
                    }
                    break;

                case -1:
                    overlay.drawAnimation(g, overlay.posX, overlay.posY, overlay.index);
                    overlay.drawWidgets(g, overlay.posX, overlay.posY, overlay);
                    overlay.advance();
                    break;
            }
        }

    }

    public static void addSprite(String path, int frame, int x, int y, int layer, int id, String image, int frameIndex, int x2) {
        Unit unit = new Unit();
        unit.id = id;
        unit.layer = (short) layer;
        // Layer -2 loads with mode 0 and all others with 1; frameIndex and x2 go into offsetX and
        // offsetY, and layers 1 and 2 later use offsetX as an animation index.
        if (layer == -2) {
            unit.load(path, 0);
        } else {
            unit.load(path, 1);
        }
        unit.posX = x;
        unit.posY = y;
        unit.offsetX = frameIndex;
        unit.offsetY = x2;
        unit.index = (short) frame;
        unit.setAnimation(frame);
        // labels are fetched from the script directory only for a nonempty image name.
        if (image != null && image.length() > 0) {
            unit.labels = GameCanvas.findCachedArray(GameCanvas.scriptDirectory + image);
        }
        if (layer == -2) {
            overlays.addElement(unit);
        } else {
            actors.addElement(unit);
        }
    }

    public static void updateAll() {
        for (int i = 0; i < actors.size(); i++) {
            Unit unit = (Unit) actors.elementAt(i);
            switch (unit.layer) {
                case 3:
                    GameBridge.canvas.apply(unit);
                    break;
            }
        }
    }

    public static void drawSprites(GraphicsCanvas g) {
        for (int i = 0; i < actors.size(); i++) {
            Unit unit = (Unit) actors.elementAt(i);
            if (!unit.visible) {
                continue;
            }
            switch (unit.layer) {
                case 3:
                    unit.drawFrame(g, unit.posX, unit.posY);
                    unit.drawWidgets(g, unit.posX, unit.posY, unit);
                    unit.advance();
                    GameBridge.canvas.apply(unit);
                    break;

                case 1:
                    unit.drawFrame(g, unit.posX, unit.posY);
                    unit.drawWidgets(g, unit.posX, unit.posY, unit);
                    // With no enemies left and experience gathered, an animation is drawn at the
                    // entry point plus the camera offset; an x past the right edge becomes
                    // screenWidth - 8 and a negative x becomes 8.
                    if (GameCanvas.enemyCount == 0 && GameCanvas.expAccumulator > 0) {
                        int i3 = GameCanvas.entryX + GameCanvas.cameraX;
                        int j3 = GameCanvas.entryY + GameCanvas.cameraY;
                        if (i3 > GameCanvas.screenWidth) {
                            i3 = GameCanvas.screenWidth - 8;
                        }
                        if (i3 < 0) {
                            i3 = 8;
                        }
                        unit.drawAnimation(g, i3, j3, unit.offsetX);
                    }
                    break;

                case 0:
                    unit.drawFrame(g, unit.posX, unit.posY);
                    unit.drawWidgets(g, unit.posX, unit.posY, unit);
                    break;

                case 4:
                    // Each layer-4 actor lowers hintCount once per frame, so several of them drain
                    // it faster; at 0 the actor's state and rewardTier reset.
                    if (GameCanvas.hintCount > 0) {
                        GameCanvas.hintCount--;
                        unit.setAnimation(unit.index);
                        unit.drawFrame(g, unit.posX, unit.posY);
                        unit.drawWidgets(g, unit.posX, unit.posY, unit);
                        unit.tick();
                        unit.remaining = 100;
                        if (GameCanvas.hintCount <= 0) {
                            unit.state = 0;
                            GameCanvas.rewardTier = 0;
                        }
                    }
                    break;

                case 2:
                    // Skipped without a living, on-screen target. Below barMode 4, a 156 by 8 bar
                    // near the bottom fills 156*hp/hpMax pixels, e.g. 78 for 40 of 80 hp; any xp
                    // extends it in a lighter color.
                    if (GameCanvas.targetUnit == null || GameCanvas.targetUnit.hp <= 0 || !GameCanvas.isOnScreen(GameCanvas.targetUnit)) {
                        continue;
                    }
                    if (GameCanvas.barMode < 4) {
                        int l1 = (GameCanvas.screenWidth - 156) / 2;
                        int i2 = GameCanvas.screenHeight - 40;
                        int j2 = GameCanvas.targetUnit.hpMax;
                        int k2 = (156 * GameCanvas.targetUnit.hp) / j2;
                        g.setColor(0);
                        g.drawLine(l1, i2 - 1, l1 + 156 - 1, i2 - 1);
                        g.drawLine(l1, i2 + 8, l1 + 156 - 1, i2 + 8);
                        g.drawLine(l1 - 1, i2, l1 - 1, (i2 + 8) - 1);
                        g.drawLine(l1 + 156, i2, l1 + 156, (i2 + 8) - 1);
                        g.setClip(l1, i2, 156, 8);
                        switch (GameCanvas.targetUnit.category) {
                            default:
                                g.setColor(0xef0000);
                                break;

                            case 3:
                                g.setColor(0xce00cc);
                                break;
                        }
                        g.fillRect(l1, i2, k2, 8);
                        g.setColor(0xf55b5b);
                        g.drawFocusRect(l1 - 1, i2, k2 + 1);
                        if (GameCanvas.targetUnit.xp > 0) {
                            int l2 = (156 * GameCanvas.targetUnit.xp) / j2;
                            g.setColor(0xfba7a7);
                            g.fillRect(l1 + k2, i2, l2, 8);
                        }
                        GameCanvas.drawAll(g);
                        g.setColor(0xffff);
                        String s = GameCanvas.targetUnit.name;
                        l1++;
                        g.drawString(s, l1, i2 - GameCanvas.fontHeight);
                        GameCanvas.drawAll(g);
                        break;
                    }
                    // At barMode 4 or higher, the unit's own animation at index offsetX replaces
                    // the bar.
                    int i1 = unit.posX;
                    int j1 = unit.posY;
                    unit.setAnimation(unit.offsetX);
                    unit.drawFrame(g, i1, j1);
                    unit.drawWidgets(g, i1, j1, unit);
                    int k1 = GameCanvas.targetUnit.xp;
                    break;
            }
        }

    }
}
