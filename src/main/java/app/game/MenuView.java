/*
 * Keeps a stack of on-screen menu views in the static views vector, with currentIndex marking the
 * one that gets keys and is painted last. Each view runs in one of three modes. Mode 0 is a
 * scrolling text list, mode 1 is a widget screen driven by a Unit loaded from an image, its .act
 * file and a .ms script, and mode 2 is a grid of Gear entries. push, popAt and clearAll change the
 * stack, drawAll paints it, findItemAt hit-tests pointer input and onKey sends key codes to the
 * view's mode. applyChoice fills a widget's text from game data, and shared statics (effect,
 * dragX, startX, speed) animate one cursor sprite that glides to the focused target.
 */
package app.game;

import app.game.ui.GraphicsCanvas;
import java.util.Vector;

public final class MenuView {
    /**
     * Row chosen under the pointer in a list sub-screen, set together with scrollPos by focusItem.
     */
    static int lastScrollPos;
    /**
     * Kind filter passed to Gear.filterByKind, both for '&A' texts in applyChoice and for the
     * items shown in grid mode.
     */
    static int itemKind;
    /**
     * Number of entries left after the kind filter, refreshed on each grid-mode paint.
     */
    static int visibleItemCount;
    /**
     * frame value of the last widget the pointer hit in findItemAt.
     */
    public static int lastKind;
    /**
     * Pointer position of the last press (phase 1) seen by findItemAt.
     */
    public static int pressX;
    public static int pressY;
    /**
     * Sprite drawn by drawCursor, only while effectActive is true.
     */
    public static Sprite effect;
    public static int effectAlpha;
    public static boolean effectActive;
    /**
     * Screen rectangle of a focused sub-screen widget, set by focusItem.
     */
    public static int animX;
    public static int animY;
    public static int animW;
    public static int animH;
    /**
     * Reset to null when the whole stack is cleared.
     */
    static ActionBuilder lastAction;
    /**
     * Last cursor position computed by drawCursor; saveCursor copies it into startX/startY as the
     * start of the next glide.
     */
    public static int dragX;
    public static int dragY;
    public static int startX;
    public static int startY;
    /**
     * Percentage of the start-to-target distance by which the drawn cursor still lags. saveCursor
     * sets it to 50 and each drawCursor call halves it, so a 100 px move draws 50, 25, 12, 6, 3, 1
     * and then 0 px short of the target.
     */
    public static int speed;
    /**
     * Sum of group index and widget index of the last press, compared again on release.
     */
    public static int pressIndex;
    /**
     * Last pointer position seen by findItemAt in any phase, used by focusItem to pick a row or
     * cell.
     */
    public static int pointerX;
    public static int pointerY;
    public static int scrollPos;
    /**
     * Index in views of the view that gets keys, is painted last and receives applyChoice text.
     */
    static int currentIndex;
    /**
     * Set by every constructor except the empty one.
     */
    static MenuView lastCreated;
    static Gear lastItem;
    static int slotX;
    static int slotY;
    /**
     * Skill id for '&S' texts, kept from the previous call when the selected widget gives none.
     */
    static int skillId;
    static Vector views = new Vector();
    /**
     * Widget index of a widget whose sub-screen takes keys; it is only honoured while activeView
     * equals currentIndex (see isActiveFocused).
     */
    static int activeIndex = -1;
    static int activeView = -1;
    /**
     * Frame margin and colour, set by activate; the margin is used around the list frame in mode
     * 0.
     */
    int framePadding;
    int frameColor;
    byte activePage;
    /**
     * Rows are drawn in mode 0 only while this is 0.
     */
    byte drawMode;
    /**
     * Widget group that findItemAt hit-tests instead of the list's current frame; -1 means use the
     * current frame.
     */
    public int focusGroup = -1;
    /**
     * Value 1 makes findItemAt hit-test this view even when it is not on top of the stack.
     */
    public int focusLink;
    /**
     * Slot passed to list.setAction when a press and release land on the same widget.
     */
    public int focusSlot;
    /**
     * Cursor target rectangle, relative to the view's x/y, that drawCursor aims at.
     */
    public int targetX;
    public int targetY;
    public int targetW;
    public int targetH;
    /**
     * Index of the widget, row or cell last focused; the '&P' and '&S' texts read the selected
     * widget through it.
     */
    public int selectedIdx;
    /**
     * Last pointer y used as the drag anchor when this view serves as a widget's sub-screen.
     */
    int slotIndex;
    int savedIndex;
    /**
     * Position in views given by push.
     */
    int viewId;
    /**
     * Cursor row inside the visible window; in list mode cursorIndex = cursorCol + scrollOffset.
     */
    int cursorCol;
    int cursorIndex;
    /**
     * Matched by updateByName.
     */
    String name = "";
    int bgColor = 16510670;
    int borderColor = 9159929;
    /**
     * Width of one fixed wide character in the game font.
     */
    byte labelWidth = (byte) GameCanvas.stringWidth("宽");
    byte lineHeight = (byte) GameCanvas.font.getHeight();
    boolean showText = true;
    boolean showHighlight = true;
    boolean showCursor = true;
    boolean hidden = false;
    boolean disabled = false;
    boolean visible = true;
    boolean pressed = false;
    int anchorX = GameCanvas.screenWidth;
    int anchorIdx = -1;
    int x;
    int y;
    String title;
    StyledText titleText;
    byte firstItemWidth;
    /**
     * Height of one list row, taken from GameCanvas.lineSpacing.
     */
    byte rowHeight;
    String[] items;
    /**
     * Number of rows shown at once; 0 passed to the list constructor means all items.
     */
    byte visibleRows;
    int contentWidth;
    int contentHeight;
    /**
     * First visible row; the rows above it are scrolled off.
     */
    int scrollOffset;
    int itemTotal;
    /**
     * 0 = text list, 1 = script widget screen, 2 = Gear grid; selects the branch in paint and
     * onKey.
     */
    int mode;
    Vector entries;
    int gridRows;
    int gridCols;
    int cellWidth;
    int cellHeight;
    /**
     * Script-driven widget set for mode 1 views, also used as a sub-menu by other modes.
     */
    Unit list;

    public MenuView() {
    }

    /**
     * Builds a text-list view (mode 0); x or y at or below 0 centres it on that axis once its size
     * is known.
     */
    public MenuView(int x, int y, String title, String[] items, int visibleRows) {
        lastCreated = this;
        this.x = x;
        this.y = y;
        this.title = title;
        if (this.title != null) {
            this.titleText = new StyledText(this.title);
        }
        if (items != null) {
            this.firstItemWidth = (byte) GameCanvas.stringWidth(items[0]);
        }
        this.rowHeight = (byte) GameCanvas.lineSpacing;
        this.items = items;
        this.visibleRows = (byte) visibleRows;
        // contentWidth becomes the widest item plus two character widths, e.g. a 60 px item with
        // charWidth 12 gives 84.
        for (int i4 = 0; i4 < this.items.length; i4++) {
            if (GameCanvas.stringWidth(this.items[i4]) + (GameCanvas.charWidth * 2) > this.contentWidth) {
                this.contentWidth = GameCanvas.stringWidth(this.items[i4]) + (GameCanvas.charWidth * 2);
            }
        }
        // The title widens the view only by its own width, with no padding added.
        if (title != null && GameCanvas.stringWidth(title) > this.contentWidth) {
            this.contentWidth = GameCanvas.stringWidth(title);
        }
        // With 5 items and visibleRows 3 the height is 3 rows; with visibleRows 0 it is 5 rows and
        // visibleRows becomes 5.
        int length = this.visibleRows;
        if (length == 0) {
            length = items.length;
        }
        if (length < items.length) {
            this.contentHeight = this.rowHeight * length;
        } else {
            this.contentHeight = this.items.length * this.rowHeight;
        }
        if (this.visibleRows == 0) {
            this.visibleRows = (byte) length;
        }
        this.scrollOffset = 0;
        this.itemTotal = (byte) this.items.length;
        // Must run after contentWidth/contentHeight are set, since centring uses them.
        center(x, y);
        this.mode = 0;
    }

    /**
     * Builds a grid view (mode 2) over a vector of Gear: arguments are grid rows, grid columns,
     * cell width and cell height. Three rows are visible and x/y stay 0.
     */
    public MenuView(int i, int i2, Vector vector, int i3, int i4) {
        lastCreated = this;
        this.entries = vector;
        this.gridRows = i;
        this.gridCols = i2;
        this.cellWidth = i3;
        this.cellHeight = i4;
        this.visibleRows = (byte) 3;
        this.mode = 2;
    }

    /**
     * Builds a script widget view (mode 1) from an image resource and a script name, then runs the
     * script's trigger 0 through loadMenu.
     */
    public MenuView(String script, String image, int x, int y) {
        lastCreated = this;
        this.x = x;
        this.y = y;
        // Centring runs while contentWidth and contentHeight are still 0, so a non-positive x
        // becomes half the screen width.
        center(x, y);
        this.list = new Unit();
        this.list.menuView = this;
        this.list.offsetX = 12;
        // A null, empty or "-" script name falls back to the image name.
        if (script == null || script.equals("") || script.equals("-")) {
            script = image;
        }
        if (this.list == null) {
            this.list = new Unit();
            this.list.menuView = this;
            this.list.offsetX = 12;
        }
        // The image and its .act file are loaded from the root path named by image.
        this.list.load("/" + image + ".png", "/" + image + ".act", 0);
        // Records the image name as the list's data path.
        this.list.dataPath = image;
        loadMenu(script);
        this.mode = 1;
    }

    // Centers the view on screen when no position was given.
    private void center(int i, int i2) {
        // For example, screenWidth 240 and contentWidth 100 give x = 70.
        if (i <= 0) {
            this.x = (GameCanvas.screenWidth - this.contentWidth) / 2;
        }
        if (i2 <= 0) {
            this.y = (GameCanvas.screenHeight - this.contentHeight) / 2;
        }
    }

    /**
     * Sets the text of widget i in the current view's current frame group. str is either plain
     * text or an '&' code that picks game data by its second letter, using i4 as an index into
     * that data and i5 to choose a summary (0) or a dialog. i2/i3 give a position: -1/-1 keeps the
     * widget's box, 0/0 places it beside the cursor, other values are used as given. z sets
     * whether the widget is active.
     */
    public static void applyChoice(int i, String str, int i2, int i3, boolean z, int i4, int i5) {
        // "&H..." opens the help dialog and touches no widget, even with an empty stack.
        if (str.length() >= 2 && str.charAt(0) == '&' && str.charAt(1) == 'H') {
            Dialog.show(new Dialog("帮助", GameCanvas.loadText("/help.ms")));
        } else if (views.size() > 0) {
            MenuView menuView = (MenuView) views.elementAt(currentIndex);
            if (menuView.list != null && menuView.list.labels != null && !ImageEffects.isOutOfBounds(i, menuView.list.groups[menuView.list.frameIndex].widgets)) {
                ActionBuilder actionBuilder = (ActionBuilder) menuView.list.groups[menuView.list.frameIndex].widgets.elementAt(i);
                // The raw code and the active flag are stored even when no text is built.
                actionBuilder.code = str;
                actionBuilder.active = z;
                if (actionBuilder.active) {
                    if (str.length() > 0 && str.charAt(0) == '&') {
                        switch (str.charAt(1)) {
                            case 'A': {
                                // Bag items of the current itemKind; an index outside them makes
                                // the widget inactive.
                                Vector vector = Gear.filterByKind(itemKind, GameCanvas.bag);
                                if (ImageEffects.isOutOfBounds(i4, vector)) {
                                    actionBuilder.active = false;
                                    return;
                                }
                                str = ((Gear) vector.elementAt(i4)).describe(Gear.KIND_SELF);
                                break;
                            }
                            case 'B': {
                                if (ImageEffects.isOutOfBounds(i4, GameCanvas.gearList)) {
                                    actionBuilder.active = false;
                                    return;
                                }
                                Gear gear = (Gear) GameCanvas.gearList.elementAt(i4);
                                // With i5 0 the text is the gear name, plus its durBase and a
                                // level suffix when durBase is positive; otherwise the full
                                // description.
                                if (i5 == 0) {
                                    str = gear.gearName;
                                    if (gear.durBase > 0) {
                                        str = new StringBuilder(String.valueOf(str)).append(gear.durBase).append("级").toString();
                                    }
                                    break;
                                }
                                str = gear.describe(Gear.KIND_ALL);
                                break;
                            }
                            case 'C':
                                str = Achievement.getDescription(i4);
                                // With i5 1 the achievement opens in a dialog and the widget text
                                // is left unchanged.
                                if (i5 == 1) {
                                    Dialog.show(new Dialog(Achievement.getName(i4), str));
                                    return;
                                }
                                break;
                            case 'M':
                                // An out-of-range task index returns without changing the widget
                                // or its active flag.
                                if (ImageEffects.isOutOfBounds(i4, Task.taskList)) {
                                    return;
                                }
                                int[] iArr = (int[]) Task.taskList.elementAt(i4);
                                Task task = new Task(iArr[0]);
                                if (i5 == 1) {
                                    Dialog.show(new Dialog(task.title, Task.describe(task.id)));
                                    return;
                                }
                                str = task.getSummary();
                                break;
                            case 'P': {
                                if (ImageEffects.isOutOfBounds(menuView.selectedIdx, menuView.list.groups[menuView.list.frameIndex].widgets)) {
                                    return;
                                }
                                ActionBuilder actionBuilder2 = (ActionBuilder) menuView.list.groups[menuView.list.frameIndex].widgets.elementAt(menuView.selectedIdx);
                                // The selected widget's code is read as a slot number in the
                                // current StageTable; -1 when that widget has no box, which then
                                // fails the bounds check.
                                int l = (actionBuilder2 == null || actionBuilder2.items == null) ? -1 : GameCanvas.parseNumber(actionBuilder2.code);
                                StageTable stageTable = StageTable.get(StageTable.loadIndex);
                                if (ImageEffects.isOutOfBounds(l, stageTable.slots) || stageTable.slots[l] == null) {
                                    actionBuilder.active = false;
                                    return;
                                }
                                str = stageTable.slots[l].describe(Gear.KIND_SELF);
                                break;
                            }
                            // Only i5 0 with a valid selection builds text and falls through to
                            // the layout code; every other case returns, showing a dialog when the
                            // selection is valid.
                            case 'S':
                                if (!ImageEffects.isOutOfBounds(menuView.selectedIdx, menuView.list.groups[menuView.list.frameIndex].widgets)) {
                                    ActionBuilder actionBuilder3 = (ActionBuilder) menuView.list.groups[menuView.list.frameIndex].widgets.elementAt(menuView.selectedIdx);
                                    if (actionBuilder3 != null && actionBuilder3.items != null) {
                                        skillId = GameCanvas.parseNumber(actionBuilder3.code);
                                    }
                                    SkillData skillData = new SkillData(skillId);
                                    if (i5 == 0) {
                                        // When the player's level is below the skill's
                                        // requirement, the requirement and a usage suffix are
                                        // appended to the name.
                                        String str3 = GameCanvas.player.level < skillData.requirement ? new StringBuilder(String.valueOf(skillData.name)).append(skillData.requirement).append("级使用").toString() : skillData.name;
                                        str = new StringBuilder(String.valueOf(str3)).append(SkillData.describeLevel(skillId)).toString();
                                        break;
                                    }
                                    Dialog.show(new Dialog(skillData.name, SkillData.describeLevel(skillId)));
                                }
                                return;
                            default:
                                break;
                        }
                        // For '&' codes with i2 and i3 both -1 the text wraps to the widget's
                        // width minus one character; otherwise it wraps at 70% of the screen
                        // width.
                        int percentOf = GameCanvas.percentOf(GameCanvas.screenWidth, 70);
                        int i7 = (i2 == -1 && i3 == -1) ? actionBuilder.items.width - GameCanvas.charWidth : percentOf;
                        actionBuilder.action = new StyledText(str, i7);
                    } else {
                        actionBuilder.action = new StyledText(str, GameCanvas.percentOf(GameCanvas.screenWidth, 70));
                    }
                    // With an explicit position the widget box is resized to the wrapped text's
                    // width and height.
                    if (i2 != -1 && i3 != -1) {
                        actionBuilder.items.width = (short) actionBuilder.action.maxLineWidth;
                        actionBuilder.items.height = (short) actionBuilder.action.totalHeight;
                        // 0/0 means 40 px right of the cursor target. If that point lies past
                        // mid-screen, the box flips to the left by its width plus 50, e.g. x 100
                        // and targetX 80 on a 240 px screen give 100+120-20 = 200 > 120.
                        if (i2 == 0 && i3 == 0) {
                            i2 = menuView.targetX + 40;
                            i3 = menuView.targetY;
                            if ((menuView.x + i2) - 20 > GameCanvas.screenWidth / 2) {
                                i2 -= actionBuilder.items.width + 50;
                            }
                        }
                        actionBuilder.items.x = (short) i2;
                        actionBuilder.items.y = (short) i3;
                    } else {
                        // Without a position, the text is fitted into the widget's existing box.
                        actionBuilder.action.setSize(actionBuilder.items.width, actionBuilder.items.height);
                    }
                }
            }
        }
    }

    /**
     * Draws the cursor sprite for the current view, or for any grid view, near the lower right of
     * the target box. For example, targetW 50 shifts it 40 px right of i. The sprite is drawn
     * short of the target by speed% of the distance from the glide start, so it eases in over a
     * few frames.
     */
    private void drawCursor(GraphicsCanvas graphicsCanvas, int i, int i2) {
        if (effectActive && (this.viewId == currentIndex || this.mode == 2) && effect != null) {
            int i3 = (this.targetW + i) - (this.targetW / 5);
            int i4 = (this.targetH + i2) - (this.targetH / 4);
            dragX = i3;
            dragY = i4;
            int i5 = dragX - startX;
            int i6 = dragY - startY;
            int percentOf = GameCanvas.percentOf(i5, speed);
            int percentOf2 = GameCanvas.percentOf(i6, speed);
            if (speed > 0) {
                speed /= 2;
            }
            effect.drawAnimation(graphicsCanvas, i3 - percentOf, i4 - percentOf2, effectAlpha);
        }
    }

    /**
     * The pushed view becomes current and records its index.
     */
    public static void push(MenuView menuView) {
        views.addElement(menuView);
        currentIndex = views.size() - 1;
        menuView.viewId = currentIndex;
    }

    /**
     * For every view with this name, sets visibility, sets animation i on its list, runs trigger
     * i3 when non-zero, and focuses widget i2.
     */
    public static void updateByName(String str, boolean z, int i, int i2, int i3) {
        for (int i4 = 0; i4 < views.size(); i4++) {
            MenuView menuView = (MenuView) views.elementAt(i4);
            if (menuView.name.equals(str)) {
                menuView.visible = z;
                if (menuView.list != null) {
                    menuView.list.setAnimation(i);
                }
                if (i3 != 0) {
                    menuView.list.resetAnimation(i3);
                }
                menuView.focusItem(i2);
            }
        }
    }

    /**
     * Hit-tests pointer (i, i2) in phase i3 (1 press, 2 release, 3 drag) against widgets of the
     * top view and of views with focusLink 1. A 10x10 box around the pointer is used, and the
     * first overlapping widget wins. It returns the released widget's index from the first view
     * that yields one, else -1.
     */
    public static int findItemAt(int i, int i2, int i3) {
        int i4 = -1;
        for (int i5 = 0; i5 < views.size(); i5++) {
            MenuView menuView = (MenuView) views.elementAt(i5);
            int i6 = 0;
            if (i5 == views.size() - 1 || menuView.focusLink == 1) {
                i6 = 1;
            }
            if (i6 != 0) {
                pointerX = i;
                pointerY = i2;
                if (i3 == 1) {
                    pressX = i;
                    pressY = i2;
                }
                // The group is the list's current frame unless focusGroup overrides it.
                int i7 = menuView.list != null ? menuView.list.frameIndex : 0;
                if (menuView.focusGroup != -1) {
                    i7 = menuView.focusGroup;
                }
                if (menuView.list != null && menuView.list.groups != null) {
                    if (menuView.list.groups[i7].widgets != null) {
                        i4 = -1;
                        int i8 = 0;
                        while (i8 < menuView.list.groups[i7].widgets.size()) {
                            ActionBuilder actionBuilder = (ActionBuilder) menuView.list.groups[i7].widgets.elementAt(i8);
                            // Widgets whose text is "-1", whose timer is -1 or whose frame is 14
                            // are not hit-testable.
                            boolean skipped = actionBuilder.text != null && actionBuilder.text.equals("-1");
                            if (!skipped && actionBuilder.timer != -1 && actionBuilder.frame != 14 && ImageEffects.rectsOverlap(actionBuilder.items.x + menuView.x, actionBuilder.items.y + menuView.y, actionBuilder.items.width, actionBuilder.items.height, i - 5, i2 - 5, 10, 10)) {
                                lastKind = actionBuilder.frame;
                                switch (i3) {
                                    case 1:
                                        // Press marks the widget and stores group+widget index so
                                        // that the release can be matched to it.
                                        pressIndex = i7 + i8;
                                        actionBuilder.state = 1;
                                        if (actionBuilder.dialog != null) {
                                            actionBuilder.dialog.lastX = i;
                                            actionBuilder.dialog.lastY = i2;
                                        }
                                        actionBuilder.width = actionBuilder.offsetX;
                                        actionBuilder.height = actionBuilder.offsetY;
                                        break;
                                    case 2:
                                        // A release activates the widget only if it lands on the
                                        // pressed widget while it is still marked pressed.
                                        if (i7 + i8 == pressIndex && actionBuilder.state == 1) {
                                            menuView.list.menuView.selectedIdx = i8;
                                            menuView.list.setAction(menuView.focusSlot, true);
                                        }
                                        // only a release on an item reports its index
                                        i4 = i8;
                                        break;
                                    case 3:
                                        // A drag scrolls a widget's dialog one line each time the
                                        // pointer moves more than a font height from the last
                                        // anchor. Upward movement raises scrollLine; for example,
                                        // with anchor 100 and font height 16, y below 84 scrolls.
                                        if (actionBuilder.dialog != null) {
                                            int i9 = GameCanvas.fontHeight;
                                            if (i2 < actionBuilder.dialog.lastY - i9) {
                                                actionBuilder.dialog.lastY = i2;
                                                actionBuilder.dialog.scrollLine++;
                                            }
                                            if (i2 > i9 + actionBuilder.dialog.lastY) {
                                                actionBuilder.dialog.lastY = i2;
                                                actionBuilder.dialog.scrollLine--;
                                            }
                                        }
                                        if (actionBuilder.screen != null) {
                                            MenuView screen = actionBuilder.screen;
                                            // For frame-6 (grid) sub-screens, dragging up by more
                                            // than a font height moves the grid cursor down a row,
                                            // and dragging down moves it up.
                                            if (actionBuilder.frame == 6) {
                                                int i10 = GameCanvas.fontHeight;
                                                if (i2 < screen.slotIndex - i10) {
                                                    screen.slotIndex = i2;
                                                    screen.moveCursor(1);
                                                }
                                                if (i2 > i10 + screen.slotIndex) {
                                                    screen.slotIndex = i2;
                                                    screen.moveCursor(0);
                                                }
                                            }
                                            // For frame-10 (list) sub-screens, the threshold is
                                            // half a row and the cursor index steps by one through
                                            // scrollTo.
                                            if (actionBuilder.frame == 10 && actionBuilder.screen != null) {
                                                int i11 = screen.rowHeight / 2;
                                                if (i2 < screen.slotIndex - i11) {
                                                    screen.slotIndex = i2;
                                                    screen.cursorIndex++;
                                                    screen.scrollTo(screen.cursorIndex);
                                                }
                                                if (i2 > i11 + screen.slotIndex) {
                                                    screen.slotIndex = i2;
                                                    screen.cursorIndex--;
                                                    screen.scrollTo(screen.cursorIndex);
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            i8++;
                        }
                        // Every release clears the pressed mark on all widgets of the group, so a
                        // later release without a new press activates nothing.
                        if (i3 == 2) {
                            for (int i12 = 0; i12 < menuView.list.groups[i7].widgets.size(); i12++) {
                                ((ActionBuilder) menuView.list.groups[i7].widgets.elementAt(i12)).state = 0;
                            }
                        }
                    } else {
                        i4 = -1;
                    }
                } else {
                    i4 = -1;
                }
                if (i4 != -1) {
                    return i4;
                }
            }
        }
        return i4;
    }

    /**
     * The current view is painted after the others so that it appears on top.
     */
    public static void drawAll(GraphicsCanvas graphicsCanvas) {
        if (views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                if (i != currentIndex) {
                    ((MenuView) views.elementAt(i)).paint(graphicsCanvas);
                }
            }
            if (currentIndex >= 0 && currentIndex < views.size()) {
                ((MenuView) views.elementAt(currentIndex)).paint(graphicsCanvas);
            }
        }
    }

    /**
     * Returns null on an empty stack; otherwise it expects currentIndex to be valid.
     */
    public static MenuView current() {
        return views.size() > 0 ? (MenuView) views.elementAt(currentIndex) : null;
    }

    /**
     * Out-of-range indices are ignored.
     */
    public static void setCurrent(int i) {
        if (i >= 0 && i < views.size()) {
            currentIndex = i;
        }
    }

    /**
     * Only views whose script labels are loaded are refreshed.
     */
    public static void refreshAll() {
        for (int i = 0; i < views.size(); i++) {
            MenuView menuView = (MenuView) views.elementAt(i);
            if (menuView.list != null && menuView.list.labels != null) {
                GameBridge.canvas.refresh(menuView.list);
            }
        }
    }

    /**
     * -1 empties the whole stack; a valid index removes that view and makes the new top current.
     */
    public static void popAt(int i) {
        if (i == -1) {
            views.removeAllElements();
            lastAction = null;
        } else if (i >= 0 && i < views.size()) {
            views.removeElementAt(i);
            currentIndex = views.size() - 1;
            if (currentIndex >= 0) {
                MenuView menuView = (MenuView) views.elementAt(currentIndex);
                if (!ImageEffects.isOutOfBounds(menuView.selectedIdx, menuView.list.groups[menuView.list.frameIndex].widgets)) {
                    menuView.list.groups[menuView.list.frameIndex].widgets.size();
                }
            }
        }
        // Once the stack is empty, active focus is reset and GameCanvas.gearList is cleared;
        // clearAll does neither.
        if (views.size() == 0) {
            activeIndex = -1;
            GameCanvas.gearList.removeAllElements();
        }
    }

    public static void clearAll() {
        views.removeAllElements();
        lastAction = null;
    }

    /**
     * Screen position of the grid cell at cursorIndex. For example, gridCols 4, cell 30x30,
     * cursorIndex 9 and scrollOffset 1 give column 1 and row 2-1 = 1, so (x+30, y+30).
     */
    private Point cellPosition() {
        int i = (this.cursorIndex % this.gridCols) * this.cellWidth + this.x;
        int i2 = ((this.cursorIndex / this.gridCols) * this.cellHeight) - (this.scrollOffset * this.cellHeight) + this.y;
        return new Point(i, i2);
    }

    /**
     * Moves the list cursor up one row, scrolling once it reaches the top of the window and
     * stopping at row 0.
     */
    private void moveUp() {
        this.cursorCol--;
        if (this.cursorCol < 0) {
            this.cursorCol = 0;
            this.scrollOffset--;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }
        this.cursorIndex = this.cursorCol + this.scrollOffset;
    }

    /**
     * Expects a non-empty stack.
     */
    public static void keyOnCurrent(int i) {
        ((MenuView) views.elementAt(currentIndex)).onKey(i);
    }

    /**
     * Starts a new cursor glide from where the cursor was last drawn.
     */
    private static void saveCursor() {
        speed = 50;
        startX = dragX;
        startY = dragY;
    }

    /**
     * Moves the list cursor down one row, scrolling past the window's last row up to scroll offset
     * i. With 10 items and 4 visible, i is 6, so cursorIndex stops at 3 + 6 = 9.
     */
    private void moveDown(int i) {
        this.cursorCol++;
        if (this.cursorCol > this.visibleRows - 1) {
            this.cursorCol = this.visibleRows - 1;
            this.scrollOffset++;
            if (this.scrollOffset > i) {
                this.scrollOffset = i;
            }
        }
        this.cursorIndex = this.cursorCol + this.scrollOffset;
    }

    /**
     * True when a widget's sub-screen owns input and its view is the current one.
     */
    private static boolean isActiveFocused() {
        return activeIndex != -1 && activeView == currentIndex;
    }

    /**
     * Turns a key code into a trigger on the script list: 1/50→1, 2/56→2, 3/52→3, 4/54→4,
     * 5/6/53→5, 7→7, 48→10. It returns false only for 7, and does nothing when there is no list.
     */
    private boolean handleAction(int i) {
        boolean z = true;
        if (this.list != null) {
            saveCursor();
            switch (i) {
                case 1:
                case 50:
                    this.list.resetAnimation(1);
                    break;
                case 2:
                case 56:
                    this.list.resetAnimation(2);
                    break;
                case 3:
                case 52:
                    this.list.resetAnimation(3);
                    break;
                case 4:
                case 54:
                    this.list.resetAnimation(4);
                    break;
                case 5:
                case 6:
                case 53:
                    this.list.resetAnimation(5);
                    break;
                case 7:
                    this.list.resetAnimation(7);
                    z = false;
                    break;
                case 48:
                    this.list.resetAnimation(10);
                    break;
                default:
                    break;
            }
        }
        return z;
    }

    /**
     * Turns on the frame drawn around the text list in mode 0.
     */
    public final void activate() {
        this.pressed = true;
        this.framePadding = 10;
        this.frameColor = 0;
    }

    /**
     * Moves the cursor target to widget i of the current frame. For list (frame 10) and grid
     * (frame 6) sub-screens it snaps to the row or cell under the last pointer position.
     * saveCursor runs before the target changes, so the cursor glides from its old place.
     */
    public final void focusItem(int i) {
        ActionBuilder actionBuilder;
        if (this.list != null && this.list.groups != null && !ImageEffects.isOutOfBounds(i, this.list.groups[this.list.frameIndex].widgets)) {
            actionBuilder = (ActionBuilder) this.list.groups[this.list.frameIndex].widgets.elementAt(i);
            if (actionBuilder.frame == 10) {
                if (actionBuilder.screen != null) {
                    int i2;
                    this.targetX = pointerX;
                    this.targetY = (pointerY - this.y) - actionBuilder.items.y;
                    this.targetW = 0;
                    this.targetH = actionBuilder.screen.rowHeight;
                    // Row under the pointer, e.g. pointerY 150, y 50, items.y 40 and rowHeight 20
                    // give 60 / 20 = 3, so targetY becomes 40 + 60 = 100.
                    i2 = this.targetY / actionBuilder.screen.rowHeight;
                    animX = actionBuilder.items.x + this.x;
                    animY = actionBuilder.items.y + this.y;
                    animW = actionBuilder.screen.contentWidth;
                    animH = actionBuilder.screen.contentHeight;
                    saveCursor();
                    this.targetX = 0;
                    this.targetY = actionBuilder.items.y + (actionBuilder.screen.rowHeight * i2);
                    this.targetH = actionBuilder.screen.rowHeight;
                    lastScrollPos = scrollPos = actionBuilder.screen.scrollOffset + i2;
                    this.selectedIdx = scrollPos;
                }
            } else if (actionBuilder.frame == 6) {
                if (actionBuilder.screen != null) {
                    animX = actionBuilder.items.x + this.x;
                    animY = actionBuilder.items.y + this.y;
                    animW = actionBuilder.screen.cellWidth;
                    animH = actionBuilder.screen.cellHeight;
                    saveCursor();
                    this.targetX = (pointerX - this.x) - actionBuilder.items.x;
                    this.targetY = (pointerY - this.y) - actionBuilder.items.y;
                    this.targetW = 20;
                    this.targetH = 20;
                    // Column and row under the pointer, e.g. a 70 px offset with 30 px cells gives
                    // column 2; the target snaps to that cell's corner.
                    int i2 = this.targetX / actionBuilder.screen.cellWidth;
                    int i3 = this.targetY / actionBuilder.screen.cellHeight;
                    this.targetX = (animX + (actionBuilder.screen.cellWidth * i2)) - this.x;
                    this.targetY = (animY + (actionBuilder.screen.cellHeight * i3)) - this.y;
                    int i4 = i3 + actionBuilder.screen.scrollOffset;
                    // Flat cell index in the full grid: (row + scrollOffset) * gridCols + column.
                    scrollPos = (actionBuilder.screen.gridCols * i4) + i2;
                    this.selectedIdx = i;
                }
            } else if (actionBuilder != null && actionBuilder.items != null) {
                saveCursor();
                this.targetX = actionBuilder.items.x;
                this.targetY = actionBuilder.items.y;
                this.targetW = actionBuilder.items.width;
                this.targetH = actionBuilder.items.height;
                this.selectedIdx = i;
            }
        }
    }

    /**
     * Sets the group override, link flag and action slot used by findItemAt.
     */
    public final void setFocusTarget(int i, int i2, int i3) {
        this.focusGroup = i;
        this.focusLink = i2;
        this.focusSlot = i3;
    }

    /**
     * Draws the view according to its mode; nothing is drawn while visible is false.
     */
    public final void paint(GraphicsCanvas graphicsCanvas) {
        if (this.visible) {
            switch (this.mode) {
                case 0:
                    if (this.items != null) {
                        // visibleRows is clamped to the item count so the row loop stays inside
                        // items.
                        if (this.visibleRows > this.items.length) {
                            this.visibleRows = (byte) this.items.length;
                        }
                        if (this.pressed) {
                            // With a title, the frame grows upward by one line to enclose it.
                            if (this.title != null) {
                                GameCanvas.drawFrame(graphicsCanvas, this.x - this.framePadding, (this.y - this.framePadding) - GameCanvas.lineSpacing, this.contentWidth + (this.framePadding * 2), (this.contentHeight + (this.framePadding * 2)) + GameCanvas.lineSpacing);
                            } else {
                                GameCanvas.drawFrame(graphicsCanvas, this.x - this.framePadding, this.y - this.framePadding, this.contentWidth + (this.framePadding * 2), this.contentHeight + (this.framePadding * 2));
                            }
                        }
                        if (this.drawMode == 0) {
                            // Each visible row is centred horizontally and placed relative to
                            // scrollOffset. The y offset is nudged 2 px up for the default font
                            // and 2 px down for a custom one.
                            for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows; i++) {
                                int i2 = (this.contentWidth - GameCanvas.stringWidth(this.items[i])) / 2;
                                int i3 = this.x + i2;
                                int i4;
                                if (GameCanvas.customFont == null) {
                                    i4 = (((this.y + (this.rowHeight * i)) + ((this.rowHeight - GameCanvas.fontHeight) / 2)) - 2) - (this.scrollOffset * this.rowHeight);
                                } else {
                                    i4 = (((this.y + (this.rowHeight * i)) + ((this.rowHeight - GameCanvas.fontHeight) / 2)) + 2) - (this.scrollOffset * this.rowHeight);
                                }
                                if (this.showCursor && i == this.cursorIndex && this.showHighlight) {
                                    GameCanvas.drawFrame(graphicsCanvas, this.x, (this.y + (this.rowHeight * i)) - (this.scrollOffset * this.rowHeight), this.contentWidth, this.rowHeight);
                                }
                                if (this.showText) {
                                    GameCanvas.drawText(graphicsCanvas, this.items[i], i3, i4, 16777215);
                                }
                                // The row at cursorCol+scrollOffset is redrawn in the highlight
                                // colour and gets the cursor sprite.
                                if (i == this.cursorCol + this.scrollOffset && this.showHighlight) {
                                    GameCanvas.drawText(graphicsCanvas, this.items[i], i3, i4, 4911103);
                                    drawCursor(graphicsCanvas, (this.x + this.contentWidth) - (this.contentWidth / 4), ((this.y + (this.cursorCol * this.rowHeight)) + this.rowHeight) - (this.rowHeight / 5));
                                }
                            }
                        }
                        if (this.title != null) {
                            if (this.titleText != null) {
                                // A styled title is centred one line above the rows; the break
                                // skips the plain-text fallback.
                                this.titleText.draw(graphicsCanvas, this.x + ((this.contentWidth - this.titleText.maxLineWidth) / 2), this.y - GameCanvas.lineSpacing);
                                break;
                            }
                            GameCanvas.drawPlainText(graphicsCanvas, this.title, this.x + ((this.contentWidth - GameCanvas.stringWidth(this.title)) / 2), this.y - GameCanvas.lineSpacing);
                        }
                    }
                    break;
                case 1:
                    if (this.list != null) {
                        if (this.list.groups != null) {
                            this.list.drawWidgetsFromStart(graphicsCanvas, this.x, this.y, this.list);
                            this.list.drawFrame(graphicsCanvas, this.x, this.y);
                        }
                        this.list.drawWidgets(graphicsCanvas, this.x, this.y, this.list);
                        // The list is updated once per paint, so its animation advances with the
                        // frame rate.
                        this.list.update();
                        // While a sub-screen owns input, that sub-screen draws the cursor instead
                        // of this view.
                        if (!isActiveFocused()) {
                            drawCursor(graphicsCanvas, this.x + this.targetX, this.y + this.targetY);
                        }
                    }
                    break;
                case 2:
                    if (this.entries != null) {
                        graphicsCanvas.setColor(8485755);
                        Vector filterByKind = Gear.filterByKind(itemKind, this.entries);
                        // bagIndex records each gear's position in the unfiltered entries, before
                        // filtering changes the order.
                        for (int i4 = 0; i4 < this.entries.size(); i4++) {
                            ((Gear) this.entries.elementAt(i4)).bagIndex = i4;
                        }
                        visibleItemCount = filterByKind.size();
                        int i4 = this.scrollOffset;
                        // Filtered items are laid out row-major, starting at the first visible
                        // row's first cell.
                        int i6 = this.gridCols * i4;
                        for (int i7 = this.scrollOffset; i7 < this.scrollOffset + this.visibleRows; i7++) {
                            for (int i3 = 0; i3 < this.gridCols; i3++) {
                                int i8 = (this.cellWidth * i3) + this.x;
                                int i = (this.cellHeight * i7) - (this.scrollOffset * this.cellHeight);
                                int i2 = i + this.y;
                                if (!ImageEffects.isOutOfBounds(i6, filterByKind)) {
                                    Gear gear2 = (Gear) filterByKind.elementAt(i6);
                                    GameCanvas.drawIcon(graphicsCanvas, 0, gear2.extraMeta, i8, i2);
                                    StringBuffer stringBuffer = new StringBuffer();
                                    // A count is drawn on the icon only for stacks larger than
                                    // one.
                                    if (gear2.stackCount > 1) {
                                        GameCanvas.drawNumber(graphicsCanvas, stringBuffer.append(gear2.stackCount).toString(), i8, i2, 2);
                                    }
                                }
                                i6++;
                            }
                        }
                        // Unlike mode 1, the grid draws its cursor only while it holds active
                        // focus, sized to half a cell.
                        if (isActiveFocused()) {
                            graphicsCanvas.setColor(16711680);
                            this.targetW = this.cellWidth / 2;
                            this.targetH = this.cellHeight / 2;
                            drawCursor(graphicsCanvas, cellPosition().x, cellPosition().y);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The script is read from dataPath/<script>.ms, and trigger 0 fires only after it is set.
     */
    public final void loadMenu(String script) {
        // Grid and list views have no list yet, so one is created before the script loads.
        if (this.list == null) {
            this.list = new Unit();
            this.list.menuView = this;
            this.list.offsetX = 12;
        }
        this.list.scriptName = script;
        this.list.labels = GameCanvas.findCachedArray(new StringBuilder(String.valueOf(GameCanvas.dataPath)).append("/").append(script).append(".ms").toString());
        this.list.resetAnimation(0);
    }

    /**
     * Replaces the items but keeps the earlier contentWidth, contentHeight and itemTotal.
     */
    public final void setItems(String[] items) {
        if (items != null && items.length > 0) {
            this.firstItemWidth = (byte) GameCanvas.stringWidth(items[0]);
        }
        this.items = items;
    }

    /**
     * Returns the first frame-10 widget in the current group, or null.
     */
    public final ActionBuilder findSpecialItem() {
        for (int i = 0; i < this.list.groups[this.list.frameIndex].widgets.size(); i++) {
            ActionBuilder actionBuilder = (ActionBuilder) this.list.groups[this.list.frameIndex].widgets.elementAt(i);
            if (actionBuilder.frame == 10) {
                return actionBuilder;
            }
        }
        return null;
    }

    /**
     * Turns on the highlight of widget i's sub-screen and runs trigger 100 on that sub-screen's
     * list.
     */
    public final void enableItem(int i) {
        ActionBuilder actionBuilder = (ActionBuilder) this.list.groups[this.list.frameIndex].widgets.elementAt(i);
        if (actionBuilder.screen != null) {
            actionBuilder.screen.showHighlight = true;
            actionBuilder.screen.list.resetAnimation(100);
        }
    }

    /**
     * 0 when the current group has no widget vector.
     */
    public final int itemCount() {
        return this.list.groups[this.list.frameIndex].widgets != null ? this.list.groups[this.list.frameIndex].widgets.size() : 0;
    }

    /**
     * Moves the list cursor to item i. A one-step move uses a single moveUp or moveDown. Otherwise
     * the cursor resets to 0 and steps down i times, e.g. 10 items with 4 visible and i = 7 end at
     * cursorCol 3 and scrollOffset 4. Negative non-adjacent targets are ignored.
     */
    public final void scrollTo(int i) {
        int i2 = 0;
        if (this.items != null) {
            if (GameCanvas.abs((this.cursorCol + this.scrollOffset) - i) == 1) {
                if (i < this.cursorCol + this.scrollOffset) {
                    moveUp();
                    return;
                } else {
                    moveDown(this.items.length - this.visibleRows);
                    return;
                }
            }
            if (i >= 0) {
                this.cursorCol = 0;
                this.scrollOffset = 0;
                this.cursorIndex = 0;
                if (i >= this.cursorCol + this.scrollOffset) {
                    while (i2 < i) {
                        moveDown(this.items.length - this.visibleRows);
                        i2++;
                    }
                    return;
                }
                while (i2 < i) {
                    moveUp();
                    i2++;
                }
            }
        }
    }

    /**
     * Moves the grid cursor: 0 up a row, 1 down a row, 2 left, 3 right. cursorIndex stays within 0
     * to gridCols*gridRows-1. cursorCol/scrollOffset track the visible row, and scrolling stops at
     * gridRows - visibleRows.
     */
    public final void moveCursor(int i) {
        saveCursor();
        switch (i) {
            case 0:
                this.cursorCol--;
                if (this.cursorCol < 0) {
                    this.cursorCol = 0;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                }
                if (this.cursorIndex - this.gridCols >= 0) {
                    this.cursorIndex -= this.gridCols;
                    return;
                }
                return;
            case 1:
                this.cursorCol++;
                if (this.cursorCol > this.visibleRows - 1) {
                    this.cursorCol = this.visibleRows - 1;
                    if (this.scrollOffset < this.gridRows - this.visibleRows) {
                        this.scrollOffset++;
                    }
                }
                if (this.cursorIndex + this.gridCols < this.gridCols * this.gridRows) {
                    this.cursorIndex += this.gridCols;
                    return;
                }
                return;
            case 2:
                // Left shifts the visible row only when leaving the first column of a row.
                if (this.cursorIndex % this.gridCols == 0) {
                    this.cursorCol--;
                    if (this.cursorCol < 0) {
                        this.cursorCol = 0;
                        if (this.scrollOffset > 0) {
                            this.scrollOffset--;
                        }
                    }
                }
                if (this.cursorIndex > 0) {
                    this.cursorIndex--;
                    return;
                }
                return;
            case 3:
                // Right shifts the visible row only when leaving the last column of a row.
                if ((this.cursorIndex + 1) % this.gridCols == 0) {
                    this.cursorCol++;
                    if (this.cursorCol > this.visibleRows - 1) {
                        this.cursorCol = this.visibleRows - 1;
                        if (this.scrollOffset < this.gridRows - this.visibleRows) {
                            this.scrollOffset++;
                        }
                    }
                }
                if (this.cursorIndex < (this.gridCols * this.gridRows) - 1) {
                    this.cursorIndex++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Handles a key for this view by mode. While input is locked it does nothing and returns true.
     */
    public final boolean onKey(int i) {
        boolean z = true;
        if (!GameCanvas.inputLocked) {
            saveCursor();
            switch (this.mode) {
                case 0:
                    // A list view carrying a loaded script sends keys to handleAction; otherwise
                    // it moves its own cursor.
                    if (!isActiveFocused()) {
                        if (this.list != null && this.list.labels != null) {
                            z = handleAction(i);
                            break;
                        }
                    } else if (this.list != null && this.list.labels != null) {
                        z = handleAction(i);
                        break;
                    }
                    switch (i) {
                        case 1:
                        case 3:
                        case 50:
                        case 52:
                            moveUp();
                            break;
                        case 2:
                        case 4:
                        case 54:
                        case 56:
                            moveDown(this.items.length - this.visibleRows);
                            break;
                        case 5:
                        case 6:
                        case 53:
                            // Select reports the current cursorIndex to the canvas.
                            GameBridge.canvas.onMenuSelect(this, this.cursorIndex);
                            break;
                        case 7:
                            z = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    if (this.list != null && this.list.labels != null) {
                        // When a widget's sub-screen owns input, the key goes to that sub-screen
                        // and false is returned.
                        if (isActiveFocused()) {
                            ActionBuilder actionBuilder = (ActionBuilder) this.list.groups[this.list.frameIndex].widgets.elementAt(activeIndex);
                            if (actionBuilder.screen != null) {
                                actionBuilder.screen.onKey(i);
                                z = false;
                                break;
                            }
                        }
                        z = handleAction(i);
                    }
                    break;
                case 2:
                    if (this.entries != null) {
                        z = handleAction(i);
                    }
                    break;
                default:
                    break;
            }
        }
        return z;
    }
}
