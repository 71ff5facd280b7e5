/*
 * Loads a packed sprite description and its texture images, keeps animation playback state, and
 * draws composed frames and the widgets attached to them onto a GraphicsCanvas. The tables
 * inherited from PackedData chain together: indexes maps an animation to a list of group numbers,
 * and each group in groups lists SpriteFrame parts plus widgets and boxes. Each part points at a
 * rectangle in frames, and a rectangle's extra field picks the entry in images. Typical use is
 * load, then setAnimation, drawFrame and advance once per tick. advance only moves cycleFrame; the
 * group actually drawn, frameIndex, is refreshed from it by the next setAnimation call.
 */
package app.game;

import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;
import com.tencent.tmgp.lxwxgamemain.GameMain;

public class Sprite extends PackedData {

    /**
     * Frames step every speed + speedBonus calls to advance; that sum is used as a modulus, so it
     * must not be zero. load puts speed back to 1.
     */
    byte speed = 1;
    /**
     * Counts calls to advance since the last frame step; it is reset to 0 each time cycleFrame
     * moves, but not while holdTicks is being consumed.
     */
    byte tickCounter = 2;
    /**
     * Playback position used only by drawAnimation, separate from cycleFrame; it wraps to 0 at the
     * end of whichever animation is being drawn.
     */
    int cycleIndex;
    int keyFrame;
    int errorCount = 0;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    int drawX;
    int drawY;
    /**
     * One image per entry in strings, addressed by a frame rectangle's extra field, or a single
     * fallback image when the data has no strings table.
     */
    Image[] images;
    /**
     * Group number drawn by drawFrame and read by the no-argument box getters; only setAnimation
     * sets it, from the current animation and cycleFrame.
     */
    int frameIndex;
    /**
     * Length of the current animation, recorded by setAnimation.
     */
    int frameTotal;
    int animIndex;
    /**
     * Position within the current animation's index list, moved by advance and kept in range by
     * clampFrame.
     */
    int cycleFrame;
    /**
     * Position playback falls back to once cycleFrame passes the end; clampFrame pulls it down to
     * the last position when it is too large, so 0 loops the animation and a large value holds on
     * the last frame.
     */
    int loopFrame;
    Image[] extraImages;
    /**
     * When nonzero, replaces the transform argument of drawFrameAt for every part and also picks
     * the whole-group shift applied there; setAnimationMode sets it and it stays until changed.
     */
    int forcedTransform;
    int pendingFlag;
    /**
     * Last x and y handed to drawFrameAt for a valid group.
     */
    int originX;
    int originY;
    int tintOverride;
    int scaleX;
    int timer;
    int frameTimer;
    /**
     * -1 means no pin; any other value is forced into cycleFrame by advance and setAnimation,
     * freezing playback on that position.
     */
    int pinnedFrame = -1;
    /**
     * Position used by draw.
     */
    int posX;
    int posY;
    /**
     * Nonzero makes getBoundingBox and the no-argument getCollisionBox return horizontally
     * mirrored boxes; widget kind 5 sets it from the widget's scroll value.
     */
    byte mirrored;
    int elapsedMs;
    int pauseTicks;
    int waitTicks;
    int startTick;
    int tickCount;
    short layer;
    int opacity = 100;
    byte tintFlag;
    byte blendMode;
    byte speedBonus;
    /**
     * Number of due steps advance swallows, one per due step, before it moves the frame again.
     */
    int holdTicks;
    int actionId;
    int lastAction;
    /**
     * Becomes 1 once setAction starts an action; while it is 1, a non-forced setAction leaves the
     * counters alone.
     */
    int actionState;
    int actionTicks;
    int repeatCount;
    boolean looping;
    int cursor;
    int stepCounter;
    int stepSize;
    int lastStep;
    /**
     * setAction does nothing while this is null.
     */
    String[] labels;
    int anchorX;
    int anchorY;

    // Resulting transform when a part's own transform is combined with the sprite's transform.
    public static final byte[][] flipTable = {
            {0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 3, 2, 6, 7, 4, 5},
            {2, 3, 0, 1, 5, 4, 7, 6},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 5, 6, 7, 0, 1, 2, 3},
            {5, 4, 7, 6, 2, 3, 0, 1},
            {6, 7, 4, 5, 1, 0, 3, 2},
            {7, 6, 5, 4, 3, 2, 1, 0}
    };

    public Sprite() {
    }

    /**
     * Loads the data and the fallback texture from the same name, with load flags 1.
     */
    public Sprite(String name) {
        load(name, name, 1);
    }

    /**
     * The mode argument is not read; this form differs only by passing load flags 0.
     */
    public Sprite(String name, byte mode) {
        load(name, name, 0);
    }

    /**
     * Reads the packed data and its images through altName, while the fallback texture path is
     * built from name.
     */
    public Sprite(String name, String altName) {
        load(name, altName, 1);
    }

    /**
     * Shorthand for the three-argument load with both names equal.
     */
    public final void load(String name, int loadFlags) {
        errorCount = 0;
        load(name, name, loadFlags);
    }

    /**
     * When the packed data is found, its tables replace this sprite's. When it is not, the tables
     * from any earlier load stay in place and images is rebuilt from them.
     */
    public final void load(String name, String altName, int loadFlags) {
        errorCount = 0;
        String fullName = GameCanvas.spritePath + name;
        PackedData packed = GameCanvas.loadImage(GameCanvas.spritePath + altName, loadFlags);
        if (packed != null) {
            strings = packed.strings;
            frames = packed.frames;
            groups = packed.groups;
            indexes = packed.indexes;
            extras = packed.extras;
        }

        // Without a strings table, the texture path is the sprite path plus name with its last
        // three characters swapped for png, so hero.spr loads hero.png.
        if (strings == null) {
            images = new Image[1];
            String textureName = (fullName.substring(0, fullName.length() - 3)) + "png";
            images[0] = GameCanvas.loadCachedImage(textureName, loadFlags);
        } else {
            // One image per string, loaded from the sprite path joined to the string with a slash.
            images = new Image[strings.length];
            for (int i = 0; i < strings.length; i++) {
                StringBuffer buf = new StringBuffer();
                buf.append(GameCanvas.spritePath).append("/").append(strings[i]);
                images[i] = GameCanvas.loadCachedImage(buf.toString(), loadFlags);
            }
        }
        speed = 1;
        GameCanvas.idleTick();
    }

    /**
     * Number of positions in an animation, or 0 when there is no index table or animIndex is past
     * its end.
     */
    public final int getFrameCount(int animIndex) {
        return (indexes != null && animIndex < indexes.length) ? indexes[animIndex].indices.length : 0;
    }

    /**
     * Maps a position in an animation to a group number. Any out-of-range input yields 0, the same
     * value as the first group, so callers cannot tell the two apart.
     */
    public final int getFrame(int animIndex, int cycleFrame) {
        return (indexes != null && animIndex >= 0 && animIndex < indexes.length && cycleFrame < indexes[animIndex].indices.length)
                ? indexes[animIndex].indices[cycleFrame]
                : 0;
    }

    /**
     * Requires indexes and animIndex to be valid. Example: with four positions and loopFrame 9,
     * loopFrame becomes 3 and cycleFrame jumps to 3, holding the last frame; with loopFrame 0,
     * playback restarts from the beginning.
     */
    public void clampFrame() {
        if (cycleFrame >= indexes[animIndex].indices.length) {
            if (loopFrame >= indexes[animIndex].indices.length) {
                loopFrame = indexes[animIndex].indices.length - 1;
            }
            cycleFrame = loopFrame;
        }
    }

    /**
     * Example with speed 2 and speedBonus 0: after a reset tickCounter goes 1, then 2; at 2 the
     * modulus is 0, so cycleFrame steps and the counter resets, giving one step per two calls.
     * With holdTicks 3, the next three due ticks only decrement holdTicks. frameIndex is not
     * changed here.
     */
    public final void advance() {
        tickCounter++;
        if (tickCounter % (speed + speedBonus) == 0) {
            if (holdTicks > 0) {
                holdTicks--;
            } else {
                cycleFrame++;
                tickCounter = 0;
            }
        }
        // Wraps to loopFrame before the pin is applied, so the pin wins over the loop.
        clampFrame();
        if (pinnedFrame != -1) {
            cycleFrame = pinnedFrame;
        }
    }

    /**
     * An out-of-range animIndex falls back to animation 0. The current cycleFrame is kept if it
     * fits the new animation, so switching animations can continue mid-way; otherwise playback
     * restarts at position 0. With an empty animation, frameIndex keeps its old value. Does
     * nothing when there is no index table.
     */
    public final void setAnimation(int animIndex) {
        if (indexes == null || indexes.length == 0) {
            return;
        }
        this.animIndex = (animIndex >= 0 && animIndex < indexes.length) ? animIndex : 0;
        if (pinnedFrame != -1) {
            cycleFrame = pinnedFrame;
        }
        if (cycleFrame < 0 || cycleFrame >= indexes[this.animIndex].indices.length) {
            cycleFrame = 0;
        }
        if (indexes[this.animIndex].indices.length > 0) {
            frameIndex = indexes[this.animIndex].indices[cycleFrame];
        }
        frameTotal = indexes[this.animIndex].indices.length;
    }

    /**
     * The mode sticks in forcedTransform and affects every later drawFrameAt call, not only this
     * animation.
     */
    public final void setAnimationMode(int animIndex, int mode) {
        setAnimation(animIndex);
        forcedTransform = mode;
    }

    /**
     * A forced call restarts actionTicks and pauseTicks. A non-forced call restarts them only when
     * actionState is not 1; otherwise it just swaps actionId.
     */
    public final void setAction(int actionId, boolean force) {
        if (labels == null) {
            return;
        }
        this.actionId = actionId;
        if (force) {
            actionState = 1;
            actionTicks = 0;
            pauseTicks = 0;
        } else if (actionState != 1) {
            actionState = 1;
            actionTicks = 0;
            pauseTicks = 0;
        }
    }

    public void draw(GraphicsCanvas canvas) {
        drawFrame(canvas, posX, posY);
    }

    /**
     * Draws the first rectangle of frames untransformed, whatever the animation state; expects
     * frames to be loaded.
     */
    public final void drawFirst(GraphicsCanvas canvas, int x, int y) {
        if (frames.length > 0 && images != null) {
            GameCanvas.drawImageInRect(canvas, images[frames[0].extra],
                    frames[0].x, frames[0].y, frames[0].width, frames[0].height, x, y, 0, false);
        }
    }

    /**
     * Here frameIndex indexes the frames rectangle table, not groups, so this draws one image
     * region rather than a composed group.
     */
    public final void drawAt(GraphicsCanvas canvas, int x, int y, int frameIndex, int transform) {
        drawClipped(canvas, x, y, frameIndex, transform, null);
    }

    /**
     * Out-of-range rectangle numbers or missing images draw nothing.
     */
    public final void drawClipped(GraphicsCanvas canvas, int x, int y, int frameIndex, int transform, Rect clipRect) {
        if (frameIndex < 0 || frameIndex >= frames.length || images == null) {
            return;
        }
        GameCanvas.drawImageClipped(canvas, images[frames[frameIndex].extra],
                frames[frameIndex].x, frames[frameIndex].y, frames[frameIndex].width, frames[frameIndex].height,
                x, y, transform, clipRect);
    }

    /**
     * Draws the group chosen by setAnimation with no transform, unless forcedTransform is set.
     */
    public final int drawFrame(GraphicsCanvas canvas, int x, int y) {
        return drawFrameAt(canvas, x, y, frameIndex, images, 0);
    }

    /**
     * Draws every SpriteFrame part of group frameIndex at (x, y) plus the part's offset, after
     * moving the offset for the transform. Returns frameIndex, or returns 0 without drawing when
     * groups, images or the group number is invalid.
     */
    public final int drawFrameAt(GraphicsCanvas canvas, int x, int y, int frameIndex, Image[] images, int transform) {
        if (groups == null || frameIndex < 0 || frameIndex >= groups.length || images == null) {
            frameIndex = 0;
            return frameIndex;
        }
        originX = x;
        originY = y;
        int frameCount = groups[frameIndex].frameList.size();
        for (int i = 0; i < frameCount; i++) {
            SpriteFrame frame = groups[frameIndex].frameAt(i);
            short imageIndex = frame.imageIndex;
            int xOffset = frame.offsetX;
            short yOffset = frame.offsetY;
            int rotation = frame.transform;
            short dx = frame.extraWidth;
            short dy = frame.extraHeight;
            short angle = frame.angle;
            int alpha = frame.alpha;
            int tint = frame.tint;
            short height = frames[imageIndex].height;
            short width = frames[imageIndex].width;
            if (ImageEffects.isSmall(rotation)) {
                width = frames[imageIndex].width;
                height = frames[imageIndex].height;
            }
            // Checked inside the loop, so once forcedTransform is set it holds for this part and
            // every later one.
            if (forcedTransform != 0) {
                transform = forcedTransform;
            }
            int yPos;
            // ~v + 1 is -v. Cases 1 to 3 mirror the part's offset vertically, horizontally or
            // both, subtracting the part's size so it lands on the far side. Cases 4 to 7 swap the
            // axes. Which of width and height goes with each axis depends on ImageEffects.isSmall
            // of the part's own transform.
            if (transform > 0) {
                Rect rect = frames[imageIndex];
                int newY;
                switch (transform) {
                    // Example when isSmall holds: a part at yOffset 10 with height 20 and dy 0
                    // covers 10 to 30; newY = -10 - 20 = -30, so it covers -30 to -10, its mirror
                    // about y = 0.
                    case 1:
                        if (ImageEffects.isSmall(rotation)) {
                            newY = (~yOffset + 1) - (rect.height + dy);
                        } else {
                            newY = (~yOffset + 1) - (rect.width + dx);
                        }
                        break;
                    case 2:
                        if (ImageEffects.isSmall(rotation)) {
                            xOffset = (~xOffset + 1) - (rect.width + dx);
                        } else {
                            xOffset = (~xOffset + 1) - (rect.height + dy);
                        }
                        newY = yOffset;
                        break;
                    case 3:
                        if (ImageEffects.isSmall(rotation)) {
                            xOffset = (~xOffset + 1) - (rect.width + dx);
                            newY = (~yOffset + 1) - (rect.height + dy);
                        } else {
                            xOffset = (~xOffset + 1) - (rect.height + dy);
                            newY = (~yOffset + 1) - (rect.width + dx);
                        }
                        break;
                    // A pure axis swap: the two offsets trade places with no size correction.
                    case 4:
                        newY = xOffset;
                        xOffset = yOffset;
                        break;
                    case 5: {
                        int newX = (~yOffset + 1);
                        if (ImageEffects.isSmall(rotation)) {
                            newX -= (rect.height + dy);
                        } else {
                            newX -= (rect.width + dx);
                        }
                        newY = xOffset;
                        xOffset = newX;
                        break;
                    }
                    case 6:
                        if (ImageEffects.isSmall(rotation)) {
                            newY = (~xOffset + 1) - (rect.width + dx);
                        } else {
                            newY = (~xOffset + 1) - (rect.height + dy);
                        }
                        xOffset = yOffset;
                        break;
                    case 7: {
                        int newX;
                        if (ImageEffects.isSmall(rotation)) {
                            newX = (~yOffset + 1) - (rect.height + dy);
                            newY = (~xOffset + 1) - (rect.width + dx);
                        } else {
                            newX = (~yOffset + 1) - (rect.width + dx);
                            newY = (~xOffset + 1) - (rect.height + dy);
                        }
                        xOffset = newX;
                        break;
                    }
                    default:
                        newY = yOffset;
                        break;
                }
                Point adj = new Point(xOffset, newY);
                xOffset = adj.x;
                yPos = adj.y;
                // For every transform except 2, the whole group's extent is measured and the part
                // is shifted by an amount chosen by forcedTransform. When only the transform
                // argument is set and forcedTransform is 0, the shift stays zero.
                if (transform > 0 && transform != 2) {
                    int fc = groups[frameIndex].frameList.size();
                    // minX and minY start at 0, so the measured box always includes the group
                    // origin; the extent uses unrotated rectangle sizes.
                    int minX = 0;
                    int minY = 0;
                    int maxX = -9999;
                    int maxY = -9999;
                    for (int fi = 0; fi < fc; fi++) {
                        SpriteFrame f = groups[frameIndex].frameAt(fi);
                        short fImg = f.imageIndex;
                        short fx = f.offsetX;
                        short fy = f.offsetY;
                        minX = ImageEffects.min(fx, minX);
                        minY = ImageEffects.min(fy, minY);
                        maxX = ImageEffects.max(fx + frames[fImg].width, maxX);
                        maxY = ImageEffects.max(fy + frames[fImg].height, maxY);
                    }
                    Rect bounds = new Rect(x + minX, y + minY, maxX - minX, maxY - minY);
                    Point delta = new Point();
                    // Cases 1 and 3 lift the part by the group height plus this part's dy; cases 4
                    // to 7 move it by half that height. Example: height 40, dy 0 and
                    // forcedTransform 4 give delta (20, -20).
                    switch (forcedTransform) {
                        case 1:
                        case 3:
                            delta.y = -(bounds.height + dy);
                            break;
                        case 4:
                        case 6:
                            delta.x = (bounds.height + dy) / 2;
                            delta.y = -((bounds.height + dy) / 2);
                            break;
                        case 5:
                        case 7:
                            delta.x = -((bounds.height + dy) / 2);
                            delta.y = -((bounds.height + dy) / 2);
                            break;
                        default:
                            break;
                    }
                    xOffset = adj.x + delta.x;
                    yPos = delta.y + adj.y;
                }
                // A part with no transform of its own takes the sprite transform; otherwise the
                // two combine through flipTable, so transform 1 on a part with transform 2 gives
                // 3.
                rotation = rotation == 0 ? transform : flipTable[transform][rotation];
            } else {
                // With no transform, the stored offsets are used as they are.
                yPos = yOffset;
            }
            // A nonzero tintOverride replaces every part's tint, and any opacity other than 100
            // replaces its alpha.
            if (tintOverride != 0) {
                tint = tintOverride;
            }
            if (opacity != 100) {
                alpha = opacity;
            }
            // Both paths receive the same arguments; GameMain.runDevice only picks which drawing
            // routine renders them.
            if (GameMain.runDevice == 0) {
                GameCanvas.drawImageTransformed(canvas, images[frames[imageIndex].extra],
                        frames[imageIndex].x, frames[imageIndex].y, frames[imageIndex].width, frames[imageIndex].height,
                        xOffset + x, y + yPos, dx, dy, rotation, angle, alpha, tint);
            } else {
                canvas.drawImageRegionTransformed(images[frames[imageIndex].extra],
                        frames[imageIndex].x, frames[imageIndex].y, frames[imageIndex].width, frames[imageIndex].height,
                        xOffset + x, y + yPos, dx, dy, rotation, angle, alpha, tint);
            }
        }

        return frameIndex;
    }

    /**
     * Draws only widgets whose timer is -1.
     */
    public final void drawWidgetsFromStart(GraphicsCanvas canvas, int x, int y, Unit unit) {
        drawWidgetList(canvas, x, y, unit, -1, null);
    }

    /**
     * Draws only widgets whose timer is 0.
     */
    public final void drawWidgets(GraphicsCanvas canvas, int x, int y, Unit unit) {
        drawWidgetList(canvas, x, y, unit, 0, null);
    }

    /**
     * Walks the widgets of group frameIndex, draws those whose timer equals timerFilter, and
     * switches on each widget's frame field for its kind. Objects built from a widget's code, such
     * as dialogs, styled text, menus and split strings, are cached on the widget at first draw and
     * reused, so later changes to code or position do not reach them. unit supplies values and
     * groups that several kinds read, and those kinds need it to be non-null.
     */
    public final void drawWidgetList(GraphicsCanvas canvas, int x, int y, Unit unit, int timerFilter, Rect clipRect) {
        if (groups == null || frameIndex < 0 || frameIndex >= groups.length || groups[frameIndex].widgets == null) {
            return;
        }
        for (int i = 0; i < groups[frameIndex].widgets.size(); i++) {
            ActionBuilder widget = (ActionBuilder) groups[frameIndex].widgets.elementAt(i);
            if (widget.timer != timerFilter) {
                continue;
            }
            boolean shouldDraw = true;
            // A widget whose text is a known keyword is hidden when its condition, prefixed with
            // 000, holds for unit.
            if (GameCanvas.findKeywordIndex(widget.text) != -1 && GameCanvas.checkCondition("000" + widget.text, unit)) {
                shouldDraw = false;
            }
            if (shouldDraw) {
                short wx = widget.items.x;
                short wy = widget.items.y;
                short ww = widget.items.width;
                short wh = widget.items.height;
                int drawX = x + wx;
                int drawY = y + wy;
                // Each widget starts in white (0xFFFFFF), so a colour set by the previous widget
                // does not carry over.
                canvas.setColor(16777215);
                if (clipRect != null) {
                    canvas.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                }
                switch (widget.frame) {
                    case 0:
                        if (widget.code.length() > 3) {
                            String prefix = widget.code.substring(0, 1);
                            // Code B<name>-<n>: finds the widget in unit's current group whose
                            // text is name and, if its state is 1, draws unit's animation n at
                            // this widget. A missing unit or widget list skips this widget
                            // entirely.
                            if (prefix.equals("B")) {
                                int sep = widget.code.indexOf("-");
                                String ref = widget.code.substring(1, sep);
                                if (unit == null || unit.groups == null || unit.groups[unit.frameIndex].widgets == null) {
                                    continue;
                                }
                                int slot = unit.frameIndex;
                                int found = -1;
                                for (int j = 0; j < unit.groups[slot].widgets.size(); j++) {
                                    ActionBuilder w = (ActionBuilder) unit.groups[slot].widgets.elementAt(j);
                                    if (w.text.equals(ref)) {
                                        found = w.state;
                                        break;
                                    }
                                }
                                if (found == 1) {
                                    unit.drawAnimation(canvas, drawX, drawY, ImageEffects.parseIntOrZero(widget.code.substring(sep + 1, widget.code.length())));
                                }
                            }
                            // Code Z<type>,<content>: a Dialog without background, border or
                            // buttons is built once, at this widget's first draw position. Content
                            // containing a slash is loaded as text, and its plus signs become
                            // vertical bars.
                            if (prefix.equals("Z")) {
                                if (widget.dialog == null) {
                                    int sep = widget.code.indexOf(",");
                                    String type = widget.code.substring(1, sep);
                                    String content = widget.code.substring(sep + 1, widget.code.length());
                                    if (content.indexOf("/") >= 0) {
                                        content = GameCanvas.loadText(content).replace('+', '|');
                                    }
                                    widget.dialog = new Dialog(type, content, drawX, drawY, ww, wh, 0);
                                    widget.dialog.showBackground = false;
                                    widget.dialog.showBorder = false;
                                    widget.dialog.confirmLabel = null;
                                    widget.dialog.cancelLabel = null;
                                }
                                if (widget.dialog != null) {
                                    widget.dialog.draw(canvas);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Code is a hex RGB value, so FF0000 becomes 16711680. An empty code,
                        // unparsable text or the value -1 falls back to white, as does any value
                        // above 7FFFFFFF, which parseInt rejects.
                        if (widget.code.length() > 0) {
                            int color = -1;
                            try {
                                color = Integer.parseInt(widget.code, 16);
                            } catch (Exception e) {
                            }
                            if (color != -1) {
                                canvas.setColor(color);
                            } else {
                                canvas.setColor(16777215);
                            }
                        } else {
                            canvas.setColor(16777215);
                        }
                        canvas.fillRect(drawX, drawY, ww, wh);
                        break;
                    case 2:
                        // Codes with saveN4 at characters 1 to 6 show the resolved value as two
                        // fields, bits 16 to 23 and bits 8 to 15: 0x0C1E00 shows 12:30.
                        if (widget.code.length() >= 8 && widget.code.substring(1, 7).equals("saveN4")) {
                            int effectId = widget.resolveCurrentCode(unit);
                            String text = String.valueOf((0xff0000 & effectId) >> 16) + ":" + ((effectId & 0xff00) >> 8);
                            GameCanvas.drawOutlinedText(canvas, text, drawX, drawY);
                        } else {
                            // On the first draw only, the number after a comma becomes maxSlots,
                            // unless it is 9898998, which leaves maxSlots as it was.
                            if (widget.claimFirst()) {
                                int sep = widget.code.indexOf(",");
                                if (sep != -1) {
                                    int newId = ImageEffects.parseIntOrZero(widget.code.substring(sep + 1, widget.code.length()));
                                    if (newId != 9898998) {
                                        widget.maxSlots = newId;
                                    }
                                }
                            }
                            GameCanvas.drawNumber(canvas, "" + widget.resolveCurrentCode(unit), drawX, drawY, widget.maxSlots);
                        }
                        break;
                    case 3:
                        {
                            String text = widget.code;
                            // The StyledText is built once from code; code LK is swapped for the
                            // game name wrapped in {4 and }.
                            if (widget.action == null) {
                                if (widget.code.equals("LK")) {
                                    text = "{4" + Config.gameName() + "}";
                                }
                                widget.action = new StyledText(text);
                            }
                            if (widget.action != null) {
                                // npcname, load and loadtxt draw live text, centered horizontally
                                // and placed one line height above the widget's bottom edge. Any
                                // other code draws the cached StyledText centered in both
                                // directions.
                                if (widget.code.equals("npcname")) {
                                    String name = GameCanvas.targetUnit != null ? GameCanvas.targetUnit.name : "";
                                    GameCanvas.drawOutlinedText(canvas, name, drawX + (widget.items.width - GameCanvas.stringWidth(name)) / 2, (widget.items.height - GameCanvas.lineHeight) + drawY);
                                } else if (widget.code.equals("load")) {
                                    if (GameCanvas.loadingText != null) {
                                        String loadTip = widget.text + GameCanvas.loadingText;
                                        GameCanvas.drawOutlinedText(canvas, loadTip, drawX + (widget.items.width - GameCanvas.stringWidth(loadTip)) / 2, (widget.items.height - GameCanvas.lineHeight) + drawY);
                                    }
                                } else if (widget.code.equals("loadtxt")) {
                                    if (TipManager.currentTip != null) {
                                        String tip = TipManager.currentTip;
                                        GameCanvas.drawOutlinedText(canvas, tip, drawX + (widget.items.width - GameCanvas.stringWidth(tip)) / 2, (widget.items.height - GameCanvas.lineHeight) + drawY);
                                    }
                                } else {
                                    widget.action.draw(canvas, drawX + ((widget.items.width - widget.action.maxLineWidth) / 2), drawY + ((widget.items.height - GameCanvas.lineHeight) / 2));
                                }
                            }
                            break;
                        }
                    case 4:
                        // Code is state,names,var,path. Example 2,5+7+9,v,p: if v resolves to 1,
                        // the id becomes ids[1] = 7 and animation 7 plays; an out-of-range
                        // resolved value is used as it is. State 0 draws rectangle id, state 1
                        // draws group id, and state 2 plays animation id and advances it. Fewer
                        // than four fields draws nothing.
                        if (widget.hints == null) {
                            widget.hints = GameCanvas.splitByChar(widget.code, ',');
                        }
                        if (widget.hints != null && widget.hints.length >= 4) {
                            int stateIdx = ImageEffects.parseIntOrZero(widget.hints[0]);
                            if (widget.names == null) {
                                widget.names = GameCanvas.splitByChar(widget.hints[1], '+');
                                widget.ids = new int[widget.names.length];
                                for (int j = 0; j < widget.names.length; j++) {
                                    widget.ids[j] = ImageEffects.parseIntOrZero(widget.names[j]);
                                }
                            }
                            String varCode = widget.hints[2];
                            String pathCode = widget.hints[3];
                            int id = ActionBuilder.resolveCode(varCode, unit);
                            if (!ImageEffects.isOutOfBounds(id, widget.ids)) {
                                id = widget.ids[id];
                            }
                            widget.loadAction(pathCode);
                            if (widget.sprite != null && widget.sprite.indexes != null) {
                                switch (stateIdx) {
                                    case 0:
                                        widget.sprite.drawAt(canvas, drawX, drawY, id, 0);
                                        break;
                                    case 1:
                                        widget.sprite.drawFrameAt(canvas, drawX, drawY, id, widget.sprite.images, 0);
                                        break;
                                    case 2:
                                        widget.sprite.setAnimation(id);
                                        widget.sprite.drawFrame(canvas, drawX, drawY);
                                        widget.sprite.advance();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 5:
                        {
                            // Code is path,cursor,scroll with an optional index, parsed again on
                            // every draw until widget.sprite is set.
                            if (widget.sprite == null) {
                                widget.labels = GameCanvas.splitByChar(widget.code, ',');
                                if (widget.labels != null && widget.labels.length >= 3) {
                                    String actPath = widget.labels[0];
                                    widget.cursor = ImageEffects.parseIntOrZero(widget.labels[1]);
                                    widget.scroll = ImageEffects.parseIntOrZero(widget.labels[2]);
                                    if (widget.labels.length >= 4) {
                                        widget.index = ImageEffects.parseIntOrZero(widget.labels[3]);
                                    }
                                    widget.loadAction(actPath);
                                }
                            }
                            int renderX;
                            int renderY;
                            // Text role draws the player's animation 0, anchored at the widget's
                            // bottom centre, instead of the attached sprite.
                            if (widget.text != null && widget.text.equals("role")) {
                                GameCanvas.player.drawAnimation(canvas, drawX + (widget.items.width / 2), drawY + widget.items.height, 0);
                            } else if (widget.sprite != null && widget.sprite.indexes != null) {
                                // The animation is reselected on every draw, which also refreshes
                                // frameIndex from the position advance left behind on the previous
                                // draw.
                                widget.sprite.lastAction = widget.cursor;
                                widget.sprite.setAnimation(widget.cursor);
                                widget.sprite.mirrored = (byte) widget.scroll;
                                renderX = drawX + (widget.items.width / 2) + widget.offsetX;
                                renderY = drawY + widget.items.height + widget.offsetY;
                                int frameIdx = widget.sprite.getFrame(widget.sprite.animIndex, 0);
                                Sprite boundsSprite = widget.sprite;
                                boundsSprite.frameBounds(frameIdx, boundsSprite.originX, boundsSprite.originY);
                                // A nonzero index anchors the sprite at the widget's top-left plus
                                // offsets and clips to the widget; otherwise the sprite stands on
                                // the bottom centre.
                                if (widget.index != 0) {
                                    renderX = drawX + widget.offsetX;
                                    renderY = drawY + widget.offsetY;
                                    canvas.setClip(drawX, drawY, ww, wh);
                                }
                                // A nonzero scroll draws with transform 2, the horizontal mirror,
                                // matching the mirrored value set above.
                                if (widget.scroll == 0) {
                                    widget.sprite.drawFrame(canvas, renderX, renderY);
                                } else {
                                    widget.sprite.drawFrameAt(canvas, renderX, renderY, widget.sprite.frameIndex, widget.sprite.images, 2);
                                }
                                Rect clip = new Rect(drawX, drawY, ww, wh);
                                // The attached sprite's own timer-0 widgets are drawn with that
                                // sprite as unit, clipped to this widget.
                                widget.sprite.drawWidgetList(canvas, renderX, renderY, widget.sprite, 0, clip);
                                widget.sprite.advance();
                                if (widget.index != 0) {
                                    GameCanvas.drawAll(canvas);
                                }
                            }
                            break;
                        }
                    case 6:
                        // Code is x,y,w,h,name,rows. arm and arms list GameCanvas.bag and buy
                        // lists GameCanvas.gearList; arm and buy also reset the static
                        // MenuView.itemKind to -1. Any other name leaves screen null, so the code
                        // is parsed again on the next draw and nothing is painted. The menu is
                        // then moved to this widget's position.
                        if (widget.screen == null) {
                            String[] params = GameCanvas.splitByChar(widget.code, ',');
                            if (params != null && params.length >= 6) {
                                int mx = ImageEffects.parseIntOrZero(params[0]);
                                int my = ImageEffects.parseIntOrZero(params[1]);
                                int mw = ImageEffects.parseIntOrZero(params[2]);
                                int mh = ImageEffects.parseIntOrZero(params[3]);
                                String menuName = params[4];
                                int rows = ImageEffects.parseIntOrZero(params[5]);
                                if (menuName.equals("arm")) {
                                    widget.screen = new MenuView(mx, my, GameCanvas.bag, mw, mh);
                                    MenuView.itemKind = -1;
                                } else if (menuName.equals("buy")) {
                                    widget.screen = new MenuView(mx, my, GameCanvas.gearList, mw, mh);
                                    MenuView.itemKind = -1;
                                } else if (menuName.equals("arms")) {
                                    widget.screen = new MenuView(mx, my, GameCanvas.bag, mw, mh);
                                } else {
                                    break;
                                }
                                widget.screen.visibleRows = (byte) rows;
                                widget.screen.x = drawX;
                                widget.screen.y = drawY;
                            }
                        }
                        if (widget.screen != null) {
                            widget.screen.paint(canvas);
                        }
                        break;
                    case 7:
                        {
                            // Code is a slot number in the current StageTable; an empty or
                            // out-of-range slot skips the widget.
                            StageTable st = StageTable.get(StageTable.loadIndex);
                            int imgIdx = ImageEffects.parseIntOrZero(widget.code);
                            if (ImageEffects.isOutOfBounds(imgIdx, st.slots) || st.slots[imgIdx] == null) {
                                continue;
                            }
                            GameCanvas.drawIcon(canvas, 0, st.slots[imgIdx].extraMeta, drawX, drawY);
                            break;
                        }
                    case 8:
                        {
                            // Code is a skill id: draws its icon and level, then sets the static
                            // MenuView.skillId from the code of the widget selected in unit's
                            // menu. Requires unit and its menuView to be set.
                            int skillId = ImageEffects.parseIntOrZero(widget.code);
                            GameCanvas.drawIcon(canvas, 1, SkillData.db.getValue(skillId, 11), drawX, drawY);
                            GameCanvas.drawNumber(canvas, SkillData.levels[skillId] + "", drawX, drawY, 0);
                            if (ImageEffects.isOutOfBounds(unit.menuView.selectedIdx, unit.groups[unit.frameIndex].widgets)) {
                                continue;
                            }
                            ActionBuilder selected = (ActionBuilder) unit.groups[unit.frameIndex].widgets.elementAt(unit.menuView.selectedIdx);
                            if (selected != null && selected.items != null) {
                                MenuView.skillId = ImageEffects.parseIntOrZero(selected.code);
                            }
                            break;
                        }
                    case 9:
                        QuickSlot.drawSlot(canvas, ImageEffects.parseIntOrZero(widget.code), drawX, drawY);
                        break;
                    case 10:
                        {
                            // Code is items,columns,rowHeight,background, with items separated by
                            // plus signs; fewer than four fields draws nothing.
                            String[] params = GameCanvas.splitByChar(widget.code, ',');
                            if (params == null || params.length < 4) {
                                break;
                            }
                            if (widget.screen == null) {
                                String[] items = GameCanvas.splitByChar(params[0], '+');
                                int fontCol = ImageEffects.parseIntOrZero(params[1]);
                                int fontH = ImageEffects.parseIntOrZero(params[2]);
                                String bgPath = params[3];
                                // A column count of 0, or one at least the item count, becomes the
                                // item count when there is more than one item; for example, 0 with
                                // a+b+c gives 3.
                                if (fontCol == 0 || fontCol >= items.length) {
                                    if (items.length > 1) {
                                        fontCol = items.length;
                                    }
                                }
                                // Two fixed menu texts take their items from Task and Achievement
                                // instead, and an empty list skips the widget until it has
                                // entries.
                                if (widget.text.equals("任务菜单")) {
                                    items = Task.getTaskNames();
                                    if (items == null || items.length == 0) {
                                        continue;
                                    }
                                } else if (widget.text.equals("成就菜单")) {
                                    items = Achievement.getNames();
                                    if (items == null || items.length == 0) {
                                        continue;
                                    }
                                }
                                widget.screen = new MenuView(drawX, drawY, null, items, fontCol);
                                widget.screen.loadMenu(bgPath);
                                // A row height of 0 or less falls back to 21.
                                if (fontH <= 0) {
                                    fontH = 21;
                                }
                                widget.screen.rowHeight = (byte) fontH;
                                widget.screen.contentWidth = ww;
                                widget.screen.contentHeight = wh;
                                widget.screen.x = drawX;
                                widget.screen.y = drawY;
                                widget.screen.showHighlight = false;
                                widget.screen.disabled = true;
                            }
                            if (widget.screen != null) {
                                // For those two menus the items are refreshed on every draw and
                                // visibleRows follows the count; visible rows never exceed 4.
                                String[] dynamicItems = null;
                                if (widget.text.equals("任务菜单")) {
                                    dynamicItems = Task.getTaskNames();
                                    widget.screen.setItems(dynamicItems);
                                } else if (widget.text.equals("成就菜单")) {
                                    dynamicItems = Achievement.getNames();
                                    widget.screen.setItems(dynamicItems);
                                }
                                if (dynamicItems != null) widget.screen.visibleRows = (byte) dynamicItems.length;
                                if (widget.screen.visibleRows > 4) {
                                    widget.screen.visibleRows = 4;
                                }
                                widget.screen.paint(canvas);
                            }
                            break;
                        }
                    case 11:
                        {
                            // Scrolling text that moves one pixel left per draw. Example with
                            // width 100 and text width 40: it starts at x + 30, and once animTicks
                            // passes 70 the text is fully past the left edge, so animTicks jumps
                            // to -70 and the text re-enters from the right edge.
                            int sw = GameCanvas.stringWidth(widget.code);
                            canvas.setClip(drawX, drawY, ww, wh);
                            GameCanvas.drawOutlinedText(canvas, widget.code, drawX + (widget.items.width - sw) / 2 - widget.animTicks, drawY + widget.items.height / 2);
                            widget.animTicks++;
                            if (widget.animTicks > (widget.items.width - sw) / 2 + sw) {
                                widget.animTicks = -widget.items.width + (widget.items.width - sw) / 2;
                            }
                            break;
                        }
                    case 12:
                        {
                            int sw = GameCanvas.stringWidth(widget.code);
                            // Text centered horizontally, with its y at the widget's vertical
                            // middle.
                            GameCanvas.drawOutlinedText(canvas, widget.code, drawX + widget.items.width / 2 - sw / 2, drawY + widget.items.height / 2);
                            break;
                        }
                    case 13:
                        // Code line,cur,max is split once. Example with cur 30, max 120 and width
                        // 80: unit's rectangle numbered line is drawn clipped to 20 pixels wide.
                        // max 0 or a missing unit draws nothing, and the clip width never exceeds
                        // the widget's.
                        if (widget.claimFirst()) {
                            widget.options = GameCanvas.splitByChar(widget.code, ',');
                        }
                        if (widget.options != null && widget.options.length >= 3) {
                            int lineIdx = ImageEffects.parseIntOrZero(widget.options[0]);
                            int cur = ActionBuilder.resolveCode(widget.options[1], unit);
                            int max = ActionBuilder.resolveCode(widget.options[2], unit);
                            if (unit != null && unit.indexes != null && max != 0) {
                                int progWidth = cur * widget.items.width / max;
                                if (progWidth > widget.items.width) {
                                    progWidth = widget.items.width;
                                }
                                short progHeight = widget.items.height;
                                unit.drawClipped(canvas, drawX, drawY, lineIdx, 0, new Rect(drawX, drawY, progWidth, progHeight));
                            }
                        }
                        break;
                    case 14:
                        // Active widgets are pushed to stay at least 3 pixels inside the screen;
                        // text 1 adds a region drawn with a 3 pixel margin around the widget.
                        if (widget.active) {
                            if (drawX < 0) {
                                drawX = 3;
                            }
                            if (drawY < 0) {
                                drawY = 3;
                            }
                            if (drawX + ww > GameCanvas.screenWidth - 3) {
                                drawX = GameCanvas.screenWidth - ww - 3;
                            }
                            if (drawY + wh > GameCanvas.screenHeight - 3) {
                                drawY = GameCanvas.screenHeight - wh - 3;
                            }
                            if (widget.text != null && widget.text.equals("1")) {
                                GameCanvas.drawRegion(canvas, drawX - 3, drawY - 3, ww + 6, wh + 6);
                            }
                            if (widget.action != null) {
                                widget.action.draw(canvas, drawX, drawY);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Runs after each widget that reaches it; the continue statements in kinds 0, 7, 8 and
            // 10 skip it for that widget.
            GameCanvas.drawAll(canvas);
        }
    }

    /**
     * Measures the extent of group frameIndex, offset by (x, y). The x extent uses a rectangle's
     * width when ImageEffects.isSmall holds for the part's transform and its height otherwise, and
     * y uses the other one. Returns null for an invalid group number and needs groups to be set.
     */
    private Rect frameBounds(int frameIndex, int x, int y) {
        if (frameIndex < 0 || frameIndex >= groups.length) {
            return null;
        }
        int frameCount = groups[frameIndex].frameList.size();
        int minX = 99999;
        int minY = 99999;
        int maxX = -99999;
        int maxY = -99999;
        for (int i = 0; i < frameCount; i++) {
            SpriteFrame frame = groups[frameIndex].frameAt(i);
            int imageIndex = frame.imageIndex;
            int frameX = frame.offsetX;
            int frameY = frame.offsetY;
            int frameWidth = frames[imageIndex].width;
            int frameHeight = frames[imageIndex].height;
            if (ImageEffects.isSmall(frame.transform)) {
                int tmp = frameWidth;
                frameWidth = frameHeight;
                frameHeight = tmp;
            }
            minX = ImageEffects.min(frameX, minX);
            minY = ImageEffects.min(frameY, minY);
            maxX = ImageEffects.max(frameX + frameHeight, maxX);
            maxY = ImageEffects.max(frameY + frameWidth, maxY);
        }
        return new Rect(x + minX, y + minY, maxX - minX, maxY - minY);
    }

    /**
     * Plays an animation by its own counter, cycleIndex, one position per call whatever speed is.
     * The counter is shared across animations, so switching to a shorter one past its end draws
     * group 0 once and then wraps to 0.
     */
    public final void drawAnimation(GraphicsCanvas canvas, int x, int y, int animIndex) {
        if (indexes == null || animIndex >= indexes.length || animIndex < 0) {
            return;
        }
        drawFrameAt(canvas, x, y, getFrame(animIndex, cycleIndex), images, 0);
        cycleIndex++;
        if (cycleIndex >= indexes[animIndex].indices.length) {
            cycleIndex = 0;
        }
    }

    /**
     * Stateless: the caller's counter is reduced modulo the animation length, so position 10 in a
     * four-position animation draws position 2. Requires valid indexes and a non-empty animation.
     */
    public final void drawAnimationAt(GraphicsCanvas canvas, int x, int y, int animIndex, int cycleIndex) {
        drawFrameAt(canvas, x, y, getFrame(animIndex, cycleIndex % indexes[animIndex].indices.length), images, 0);
    }

    /**
     * Starts action i through the non-forced setAction, so an action already running keeps its
     * counters.
     */
    public final void resetAnimation(int i) {
        setAction(i, false);
    }

    /**
     * A box whose x, y, width and height sum to 0 counts as absent and gives null, even a nonempty
     * one such as x -30, y 10, w 10, h 10. Unmirrored, the group's own Rect object is returned,
     * not a copy. Mirrored, x becomes -x - width: x -10 with width 30, covering -10 to 20, becomes
     * -20, covering -20 to 10.
     */
    public final Rect getBoundingBox(int frameIndex) {
        Rect result;
        if (groups == null || frameIndex < 0 || frameIndex >= groups.length || (groups[frameIndex].boundingBox.x + groups[frameIndex].boundingBox.y + groups[frameIndex].boundingBox.width + groups[frameIndex].boundingBox.height) == 0) {
            result = null;
        } else if (mirrored == 0) {
            result = groups[frameIndex].boundingBox;
        } else {
            short bx = groups[frameIndex].boundingBox.x;
            short by = groups[frameIndex].boundingBox.y;
            short bw = groups[frameIndex].boundingBox.width;
            short bh = groups[frameIndex].boundingBox.height;
            result = new Rect((~bx + 1) - bw, by, bw, bh);
        }
        return result;
    }

    public final Rect getBoundingBox() {
        return getBoundingBox(frameIndex);
    }

    /**
     * Unlike the no-argument form, frameIndex indexes the frames rectangle table, and that
     * rectangle itself is returned unmirrored; null when out of range.
     */
    public final Rect getCollisionBox(int frameIndex) {
        Rect result;
        if (frameIndex < 0 || frameIndex >= frames.length) {
            result = null;
        } else {
            result = frames[frameIndex];
        }
        return result;
    }

    /**
     * Same rules as getBoundingBox, applied to the current group's collisionBox.
     */
    public final Rect getCollisionBox() {
        int frameIndex = this.frameIndex;
        Rect result;
        if (groups == null || frameIndex < 0 || frameIndex >= groups.length || (groups[frameIndex].collisionBox.x + groups[frameIndex].collisionBox.y + groups[frameIndex].collisionBox.width + groups[frameIndex].collisionBox.height) == 0) {
            result = null;
        } else if (mirrored == 0) {
            result = groups[frameIndex].collisionBox;
        } else {
            short bx = groups[frameIndex].collisionBox.x;
            short by = groups[frameIndex].collisionBox.y;
            short bw = groups[frameIndex].collisionBox.width;
            short bh = groups[frameIndex].collisionBox.height;
            result = new Rect((~bx + 1) - bw, by, bw, bh);
        }
        return result;
    }

    /**
     * Counts ticks of the current action; setAction resets the count.
     */
    public final void tick() {
        actionTicks++;
    }
}
