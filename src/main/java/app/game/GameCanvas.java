package app.game;

import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;
import app.storage.LoadException;
import app.storage.SaveException;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import com.tencent.tmgp.lxwxgamemain.GameSound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine canvas: game state, the frame step, input, the script interpreter and the drawing
 * helpers the other classes share. GameView builds one on its first frame and then calls paint and
 * run once per frame on its own thread.
 */
public class GameCanvas extends GameCanvas2 implements Runnable {

    // ---- state: 1 title/menu, 2 field, 5 loading, 29 paused
    public static int state;
    public static int previousState;
    public static boolean cheatEnabled;
    public static boolean musicOn = true;
    public static BackgroundMusic hudPanel;
    public static int baseSpeed;

    // ---- paths
    public static String spritePath = "";
    public static String dataDirectory = "/";
    public static String dataPath = "";
    public static String scriptDir = "";
    public static String scriptDirectory = "/";

    // ---- text
    public static GlyphFont customFont;
    public static int lineSpacing = textPadding;
    public static int baseFontSize = fontHeight;
    public static String loadingText;

    // ---- loaded art
    public static Sprite cursorSprite;
    public static Image shadowImage;
    public static Sprite[] numberSprites = new Sprite[3];
    public static Sprite scrollBar;
    public static Sprite spriteSheetA;
    public static Sprite spriteSheetB;
    public static Sprite effectPlayer;
    public static Sprite titleAnimation;
    public static Sprite menuAnimationA;
    public static Sprite menuAnimationB;
    public static Sprite menuAnimationC;
    public static Sprite menuAnimationD;
    public static Sprite rainImage;
    public static Sprite effectSheetA;
    public static Sprite effectSheetB;
    public static Sprite effectSheetC;
    public static Sprite effectSheetD;

    // ---- timers and flags the other classes read or write
    public static int menuMode;
    public static int cooldown;
    public static int overlayMode;
    public static int overlayTimer = -1;
    public static boolean dialogActive;
    public static int dialogTimer;
    public static boolean inputLocked;
    public static boolean gameOver;
    public static boolean introPlayed;
    public static boolean menuOpened;
    public static int animFrame;
    public static int effectFreeze;
    public static boolean effectsPaused;
    public static int coinFrame;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean fireHeld;
    public static boolean touchActive;
    public static TextBox activeDialog;
    public static int blockTimer;
    public static int skillDelay;
    public static boolean skillLocked;
    public static int rage;
    public static int levelCap = 99;
    public static MenuView screen;

    // ---- world
    public static Unit player;
    public static Unit targetUnit;
    public static Unit lastHitTarget;
    public static Unit pendingActor;
    public static Vector actors = new Vector();
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth = 480;
    public static int viewHeight = 320;
    public static int mapPixelWidth = 480;
    public static int mapPixelHeight = 320;
    public static int entryX;
    public static int entryY;
    public static int enemyCount;
    public static boolean areaCleared;
    public static int expAccumulator;
    public static MapViewport mapViewport;

    // ---- difficulty factors, in percent
    public static int levelScale = 1;
    public static int dropRate = 100;
    public static int mapHeight = 100;
    public static int mapMinX = 100;
    public static int mapMaxX = 100;
    public static int altWidth = 150;
    public static int altHeight = 150;
    public static int altMinX = 150;
    public static int altMaxX = 200;
    public static int enemySpeedBonus;

    // ---- menus, bag and economy
    public static Vector bag = new Vector();
    public static Vector gearList = new Vector();
    public static int hintCount;
    public static int rewardTier;
    public static int barMode;
    public static int sharedExp;
    public static int orbsCollected;
    public static int money;
    public static int scoreBonus;

    // ---- combat
    public static int critBonus = 50;
    public static boolean attacksDisabled;
    public static int comboTimer;
    public static int comboHits;
    public static int hpBarTimer;
    public static int frameLimit;
    public static int maxTrailLength = 4;

    // ---- scripts
    public static Vector eventQueue = new Vector();

    /**
     * Built on GameView's first frame. The engine starts in the loading state; run() loads the
     * game over the next frames.
     */
    public GameCanvas() {
        GameBridge.canvas = this;
        state = 5;
        loadStep = 0;
        player = null;
        actors.removeAllElements();
        eventQueue.removeAllElements();
        variables.clear();
        runner = new Unit();
    }

    // =====================================================================================
    // frame, input, visibility

    /** The combo count the window was last opened for. */
    private static int comboSeen;
    /** Frames spent in the loading state; each frame does one loading step. */
    private static int loadStep;
    /** Countdown and size of the screen shake asked for by requestScroll. */
    private static int shakeFrames;
    private static int shakeAmplitude;
    /** Damage numbers and hit sparks: {type, worldX, worldY, value, variant, life}. */
    static Vector pops = new Vector();
    /** The banner that shows the head of ScrollBanner.messages. */
    private static ScrollBanner banner = new ScrollBanner();
    /** The unit that runs global scripts: map, zone, dialog, game-over and menu-choice scripts. */
    static Unit runner = new Unit();

    /**
     * One frame into the 480x320 buffer. Many drawers also advance their own animation, so this is
     * the per-frame tick of the UI as well.
     */
    @Override
    public synchronized void paint(GraphicsCanvas g) {
        try {
            paintFrame(g);
        } catch (RuntimeException e) {
            // GameView drops exceptions silently; they are at least logged here
            e.printStackTrace();
        }
    }

    private void paintFrame(GraphicsCanvas g) {
        drawAll(g);
        if (state == 29) {
            // the last frame stays in the buffer; only the pause hint is drawn over it
            drawFrame(g, screenWidth / 2 - 80, screenHeight / 2 - lineHeight, 160, lineHeight * 2);
            String hint = "暂停 - 按键或触摸继续";
            drawText(g, hint, (screenWidth - stringWidth(hint)) / 2, screenHeight / 2 - fontHeight / 2, 0xFFFFFF);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (state == 5) {
            paintLoading(g);
        } else if (state == 2) {
            paintField(g);
        } else {
            if (titleAnimation != null) {
                titleAnimation.drawFrame(g, screenWidth / 2, screenHeight / 2);
                titleAnimation.advance();
            }
            SpriteManager.drawOverlays(g);
        }
        // the modal layers, most modal last
        if (activeDialog != null) {
            activeDialog.paint(g);
            if (activeDialog.isDone()) {
                TextBox.drawCursor(g, screenWidth - 20, screenHeight - 14);
            }
        }
        MenuView.drawAll(g);
        Dialog.drawTop(g);
        if (ScrollBanner.messages.size() > 0) {
            if (banner.lines == null) {
                banner.lines = splitByChar((String) ScrollBanner.messages.elementAt(0), '|');
                banner.disappear = 40;
                banner.shift = 2;
            }
            banner.draw(g);
        }
        Toast.draw(g);
        drawAll(g);
    }

    private static void paintLoading(GraphicsCanvas g) {
        String text = "加载中 " + (loadingText == null ? "" : loadingText);
        drawText(g, text, (screenWidth - stringWidth(text)) / 2, screenHeight / 2 - lineHeight, 0xFFFFFF);
        if (TipManager.currentTip != null) {
            String tip = TipManager.currentTip;
            drawText(g, tip, (screenWidth - stringWidth(tip)) / 2, screenHeight / 2 + lineHeight, 0xFFE080);
        }
    }

    private static void paintField(GraphicsCanvas g) {
        int savedX = cameraX;
        int savedY = cameraY;
        if (shakeFrames > 0) {
            cameraX += (shakeFrames % 2 == 0) ? shakeAmplitude : -shakeAmplitude;
        }
        if (mapViewport != null) {
            mapViewport.paint(g, 0);
        }
        TriggerZone.draw(g, cameraX, cameraY);
        SpriteManager.drawSprites(g);
        // units are drawn nearest last; the list itself keeps the player first
        Vector units = new Vector();
        for (int i = 0; i < actors.size(); i++) {
            if (actors.elementAt(i) instanceof Unit) {
                Unit u = (Unit) actors.elementAt(i);
                int at = 0;
                while (at < units.size() && ((Unit) units.elementAt(at)).posY <= u.posY) {
                    at++;
                }
                units.insertElementAt(u, at);
            }
        }
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).draw(g);
        }
        for (int i = 0; i < actors.size(); i++) {
            if (actors.elementAt(i) instanceof Effect) {
                ((Effect) actors.elementAt(i)).draw(g);
            }
        }
        paintPops(g);
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).drawInfo(g);
        }
        SpriteManager.drawOverlays(g);
        cameraX = savedX;
        cameraY = savedY;
        paintHud(g);
        FloatingTextManager.draw(g);
        TouchControls.draw(g);
    }

    private static void paintPops(GraphicsCanvas g) {
        for (int i = 0; i < pops.size(); i++) {
            int[] p = (int[]) pops.elementAt(i);
            int x = p[1] + cameraX;
            int y = p[2] + cameraY;
            if (p[0] == 0) {
                drawNumber(g, String.valueOf(p[3]), x - 8, y - (12 - p[5]) * 2, 0);
            } else {
                Sprite sheet = p[5] % 2 == 0 ? effectSheetA : effectSheetB;
                if (sheet != null && sheet.indexes != null && p[4] < sheet.indexes.length
                        && sheet.getFrameCount(p[4]) > 0) {
                    sheet.drawAnimationAt(g, x, y, p[4], 12 - p[5]);
                }
            }
        }
    }

    /**
     * The HUD's bars, money and quick slots are the widgets of the map's HUD sprite (SpriteManager);
     * the combo counter is drawn here.
     */
    private static void paintHud(GraphicsCanvas g) {
        if (comboHits > 1 && comboTimer > 0) {
            drawColoredText(g, comboHits + " HIT", screenWidth - 90, 40, 0xFFC000);
        }
    }

    /**
     * One logic step. GameView paces the frames, so this never loops or sleeps.
     */
    @Override
    public synchronized void run() {
        try {
            step();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void step() {
        animFrame++;
        coinFrame = animFrame % 4;
        if (state == 29 || menuOpened) {
            return;
        }
        if (cooldown > 0) cooldown--;
        if (dialogTimer > 0) dialogTimer--;
        if (blockTimer > 0) blockTimer--;
        if (skillDelay > 0) skillDelay--;
        // a new hit opens the combo window again; a hit taken (Unit clears the timer) ends it
        if (comboHits > comboSeen) comboTimer = 40;
        comboSeen = comboHits;
        if (comboTimer > 0) comboTimer--;
        if (comboTimer == 0) comboHits = comboSeen = 0;
        if (lastHitTarget != null) targetUnit = lastHitTarget;
        if (overlayTimer > 0) overlayTimer--;
        if (shakeFrames > 0) shakeFrames--;
        if (effectFreeze > 0) effectFreeze--;
        for (int i = 0; i < pops.size(); i++) {
            int[] p = (int[]) pops.elementAt(i);
            if (--p[5] <= 0) {
                pops.removeElementAt(i--);
            }
        }
        if (state == 5) {
            loadNext();
            return;
        }
        dialogActive = activeDialog != null;
        if (state == 2) {
            playFrames++;
            runField();
        }
        // scripts: the global runner, the open menus, the global actor
        if (runner.actionState != 1 && eventQueue.size() > 0) {
            String path = (String) eventQueue.elementAt(0);
            eventQueue.removeElementAt(0);
            startScript(runner, findCachedArray(path));
        }
        step(runner);
        for (int i = 0; i < MenuView.views.size(); i++) {
            MenuView view = (MenuView) MenuView.views.elementAt(i);
            if (view.list != null) {
                step(view.list);
            }
        }
        if (pendingActor != null) {
            step(pendingActor);
        }
        if (SkillData.cooldowns != null) {
            for (int i = 0; i < SkillData.cooldowns.length; i++) {
                if (SkillData.cooldowns[i] > 0) {
                    SkillData.cooldowns[i]--;
                }
            }
        }
    }

    private static void loadNext() {
        switch (loadStep++) {
            case 0:
                loadingText = "0";
                runToEnd(findCachedArray("/start.ms"), scratch);
                if (TipManager.tips.size() > 0) {
                    TipManager.pickRandomTip();
                }
                break;
            case 1:
                CommandDispatcher.execute(-2, null);
                break;
            default:
                GameSound.initSound();
                TouchControls.init();
                shadowImage = loadCachedImage("/shadow.png", 1);
                if (hudPanel != null) {
                    hudPanel.play();
                }
                cursorSprite = MenuView.effect = scrollBar;
                FloatingTextManager.baseX = 8;
                FloatingTextManager.baseY = 34;
                MenuView.effectActive = scrollBar != null;
                loadingText = null;
                state = 1;
                loadScript("/title.ms");
                break;
        }
    }

    private static void runField() {
        if (player != null && isControllable() && player.actionState != 1 && (player.castTimer <= 0)) {
            if (player.inputDelay > 0) {
                player.inputDelay--;
            } else {
                if (upHeld) movePlayer(player, 1);
                if (downHeld) movePlayer(player, 0);
                if (leftHeld) movePlayer(player, 3);
                if (rightHeld) movePlayer(player, 2);
                if (fireHeld && !player.attacking) {
                    player.setAction(1, false);
                }
            }
        }
        if (player != null && player.castTimer > 0) {
            player.castTimer--;
        }
        for (int i = 0; i < actors.size(); i++) {
            Object o = actors.elementAt(i);
            if (o instanceof Unit) {
                Unit u = (Unit) o;
                // hit-stop: a unit that was hit holds still for its stun frames, and an attacker
                // whose blow landed for the combo frames the attack gave it
                if (u.hitStopSpeed > 0) {
                    u.hitStopSpeed--;
                } else if (u.comboCount > 0) {
                    u.comboCount--;
                } else {
                    u.update();
                    step(u);
                }
                u.countdown();
                if (u.dead && u != player) {
                    actors.removeElementAt(i--);
                }
            } else {
                Effect e = (Effect) o;
                e.update();
                if (e.finished) {
                    actors.removeElementAt(i--);
                }
            }
        }
        SpriteManager.updateAll();
        TriggerZone.updateTypes(0, 1);
        TriggerZone.updateTypes(2, 3);
        if (player != null) {
            followCamera();
        }
        if (enemyCount <= 0 && !areaCleared) {
            areaCleared = true;
            Point exit = TriggerZone.nearestExit();
            if (exit != null) {
                entryX = exit.x - cameraX;
                entryY = exit.y - cameraY;
            }
        }
        Achievement.checkAll();
    }

    /** Centres the camera on the player inside the map and keeps the tile view in step. */
    private static void followCamera() {
        int x = screenWidth / 2 - player.posX;
        int y = screenHeight / 2 - player.posY;
        x = Math.max(Math.min(x, 0), Math.min(0, screenWidth - mapPixelWidth));
        y = Math.max(Math.min(y, 0), Math.min(0, screenHeight - mapPixelHeight));
        if (mapViewport != null) {
            mapViewport.scroll(cameraX - x, cameraY - y);
        }
        cameraX = x;
        cameraY = y;
    }

    private static void movePlayer(Unit u, int dir) {
        GameBridge.canvas.movePlayer(u, dir, false);
        if (dir >= 2) {
            u.setFace(dir);
        }
    }

    @Override
    public synchronized void keyPressed(int code) {
        int k = mapKeyCode(code);
        if (inputWaits()) {
            return;
        }
        if (Dialog.stack.size() > 0) {
            Dialog.onKey(k);
            return;
        }
        if (activeDialog != null) {
            if (k == 5 || k == 6 || k == 53) {
                advanceTalk();
            }
            return;
        }
        MenuView view = MenuView.current();
        if (view != null) {
            if (!view.onKey(k) && (view.list == null || view.list.labels == null)) {
                MenuView.popAt(MenuView.views.indexOf(view));
            }
            return;
        }
        Toast.removeByKey(k);
        if (state != 2) {
            return;
        }
        switch (k) {
            case 1: case 50: upHeld = true; break;
            case 2: case 56: downHeld = true; break;
            case 3: case 52: leftHeld = true; break;
            case 4: case 54: rightHeld = true; break;
            case 5: case 53: fireHeld = true; break;
            case 49: QuickSlot.activate(0); break;
            case 51: QuickSlot.activate(1); break;
            case 55: QuickSlot.activate(2); break;
            case 57: QuickSlot.activate(3); break;
            case 42: QuickSlot.activate(4); break;
            case 35: QuickSlot.activate(5); break;
            case 48: QuickSlot.page = 1 - QuickSlot.page; break;
            case 6:
                if (isControllable()) {
                    clearFlags();
                    loadScript("/menu.ms");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void keyReleased(int code) {
        switch (mapKeyCode(code)) {
            case 1: case 50: upHeld = false; break;
            case 2: case 56: downHeld = false; break;
            case 3: case 52: leftHeld = false; break;
            case 4: case 54: rightHeld = false; break;
            case 5: case 53: fireHeld = false; break;
            default: break;
        }
    }

    /**
     * True when a press goes no further: it resumes a paused game, or the game is loading or the
     * native menu is open.
     */
    private boolean inputWaits() {
        if (state == 29) {
            showNotify();
            return true;
        }
        return state == 5 || menuOpened;
    }

    /** Completes the talk box's text, or closes it once all of it is shown. */
    private static void advanceTalk() {
        if (activeDialog.isDone()) {
            activeDialog = null;
            dialogTimer = 3;
        } else {
            activeDialog.advance();
        }
    }

    @Override
    public synchronized void pointerPressed(int x, int y) {
        touchActive = true;
        if (inputWaits()) {
            return;
        }
        if (Dialog.stack.size() > 0) {
            return;
        }
        if (activeDialog != null) {
            advanceTalk();
            return;
        }
        if (MenuView.views.size() > 0) {
            MenuView.findItemAt(x, y, 1);
            return;
        }
        TouchControls.onPress(x, y);
    }

    @Override
    public synchronized void pointerReleased(int x, int y) {
        if (state == 5 || state == 29 || menuOpened) {
            touchActive = false;
            return;
        }
        if (Dialog.stack.size() > 0) {
            Dialog.onKey(6);
        } else if (MenuView.views.size() > 0) {
            MenuView.findItemAt(x, y, 2);
        }
        TouchControls.onRelease(x, y);
        touchActive = false;
    }

    /**
     * A pointer drag: scrolls lists and dialogs in the open menus, and steers with the pad.
     */
    public static void setViewport(int x, int y) {
        synchronized (GameBridge.canvas) {
            if (state == 29 || state == 5) {
                return;
            }
            if (MenuView.views.size() > 0) {
                MenuView.findItemAt(x, y, 3);
            }
            TouchControls.onMove(x, y);
        }
    }

    @Override
    public synchronized void showNotify() {
        if (state == 29) {
            state = previousState;
            if (hudPanel != null) {
                hudPanel.play();
            }
            MenuView.refreshAll();
        }
    }

    @Override
    public synchronized void hideNotify() {
        if (state != 29) {
            previousState = state;
            state = 29;
            if (hudPanel != null) {
                hudPanel.pause();
            }
            clearFlags();
        }
    }

    public static void clearFlags() {
        upHeld = downHeld = leftHeld = rightHeld = fireHeld = false;
    }

    public static boolean isMoveKeyHeld() {
        return upHeld || downHeld || leftHeld || rightHeld;
    }

    /** The player may act: in the field, alive, and nothing modal is open. */
    public static boolean isControllable() {
        return state == 2 && player != null && activeDialog == null && Dialog.stack.size() == 0
                && MenuView.views.size() == 0 && !gameOver && !inputLocked;
    }

    // =====================================================================================
    // engine callbacks

    /** Top of the walkable floor band of the current map. */
    static int floorTop;

    /**
     * Moves a player-controlled unit one step: 0 down, 1 up, 2 right, 3 left. A pushed unit moves
     * by its speed as set by the caller (which may be negative), a walking one by its step.
     */
    void movePlayer(Unit u, int dir, boolean pushed) {
        int amount = pushed ? u.speed : u.moveStep();
        if (!canMove(u, dir, amount)) {
            return;
        }
        int dx = dir == 2 ? amount : dir == 3 ? -amount : 0;
        int dy = dir == 0 ? amount : dir == 1 ? -amount : 0;
        u.posX += dx;
        u.posY += dy;
        u.originX += dx;
        u.originY += dy;
    }

    void followTo(int newX, int newY, int oldX, int oldY, boolean smooth) {
        followCamera();
    }

    void syncPosition(int newX, int newY, int oldX, int oldY) {
        followCamera();
    }

    void scrollTo(int x, int y) {
        followCamera();
    }

    /**
     * A unit's hp reached 0. An enemy starts its fall (Unit counts the death and bursts into
     * orbs once it lies down), drops money and maybe an item, and advances the kill quests.
     */
    void killUnit(Unit u) {
        if (u.offsetX != 1 || u.blockFlag) {
            return;
        }
        u.blockFlag = true;
        u.attacking = false;
        if (u.yOffset == 0) {
            u.yOffset = -10;
        }
        u.shakeIdx = 8;
        u.shakeCount = 0;
        u.shakeRange = 3;
        u.hitInterval = 10;
        u.reactionState = 4;
        enemyCount--;
        expAccumulator += u.hpMax;
        drop(u.posX, u.posY, -GameMain.getRandom(5, 16) * levelScale);
        // an item of any kind up to two levels above the hero
        int item = Gear.pickRandomGear("0+11+12+13", 0, player == null ? 0 : player.level + 2);
        if (item >= 0) {
            drop(u.posX, u.posY, item);
        }
        for (int i = 0; i < Task.taskList.size(); i++) {
            int id = ((int[]) Task.taskList.elementAt(i))[0];
            Task task = new Task(id);
            if (Task.getState(id) == 1 && task.storyId == u.lastAction) {
                Task.setTaskProgress(id, Task.getProgress(id) + 1);
                if (Task.getProgress(id) >= task.targetCount) {
                    Task.setTaskState(id, 2);
                }
            }
        }
    }

    /** A bouncing pickup: money when itemId is negative (its value), else that item. */
    private static void drop(int x, int y, int itemId) {
        Effect e = new Effect("/items");
        e.posX2 = x;
        e.posY2 = y;
        e.state = 6;
        e.setKind(0);
        e.itemId = itemId;
        addElement(e);
    }

    /** Runs the script of a scene sprite that SpriteManager updates every frame. */
    void apply(Unit u) {
        step(u);
    }

    /** Re-fires a menu page's load trigger so that its texts are rebuilt. */
    void refresh(Unit menuUnit) {
        menuUnit.setAction(0, true);
    }

    /**
     * A choice in a plain text menu: its view's name holds one script per item, '+'-separated.
     */
    void onMenuSelect(MenuView view, int index) {
        String[] scripts = splitByChar(view.name, '+');
        MenuView.popAt(MenuView.views.indexOf(view));
        if (scripts != null && index >= 0 && index < scripts.length && scripts[index].length() > 0) {
            loadScript(scripts[index]);
        }
    }

    // =====================================================================================
    // world and combat helpers

    /** The field actor made from unit-table model id (its speaker in a talk box), or null. */
    public static Unit findActorById(int id) {
        for (int i = 0; i < actors.size(); i++) {
            if (actors.elementAt(i) instanceof Unit && ((Unit) actors.elementAt(i)).lastAction == id) {
                return (Unit) actors.elementAt(i);
            }
        }
        return null;
    }

    public static boolean isOnScreen(Unit u) {
        int x = u.screenX();
        int y = u.screenY();
        return x >= 0 && x < screenWidth && y >= 0 && y < screenHeight + u.bodyHeight;
    }

    public static boolean isPathClear(Unit u, int dir) {
        return canMove(u, dir, u.moveStep());
    }

    public static boolean canMove(Unit u, int dir, int amount) {
        return collidePoint(u.posX, u.posY, amount, dir);
    }

    /**
     * Whether a point may step by amount in dir (0 +y, 1 -y, 2 +x, 3 -x) and stay on the map's
     * walkable floor.
     */
    public static boolean collidePoint(int x, int y, int amount, int dir) {
        switch (dir) {
            case 0: y += amount; break;
            case 1: y -= amount; break;
            case 2: x += amount; break;
            case 3: x -= amount; break;
            default: break;
        }
        return x >= 8 && x <= mapPixelWidth - 8 && y >= floorTop && y <= mapPixelHeight - 4;
    }

    public static Point overlapArea(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int left = Math.max(x1, x2);
        int top = Math.max(y1, y2);
        int right = Math.min(x1 + w1, x2 + w2);
        int bottom = Math.min(y1 + h1, y2 + h2);
        if (right <= left || bottom <= top) {
            return null;
        }
        return new Point((left + right) / 2, (top + bottom) / 2);
    }

    /**
     * Type 0 shows damage number value at a screen point, type 1 hit spark variant (0-7); both
     * rise and fade over 12 frames, and keep to the field as the camera moves.
     */
    public static void spawnEffect(int type, int x, int y, int value, int variant, int flag) {
        pops.addElement(new int[]{type, x - cameraX, y - cameraY, value, variant, 12});
    }

    public static void addElement(Effect e) {
        actors.addElement(e);
    }

    public static int playerDamage(int atk, int def) {
        return Math.max(1, atk - def / 2);
    }

    public static int enemyDamage(int atk, int def) {
        return Math.max(1, atk - def / 2);
    }

    /** Shakes the screen: the camera swings by amplitude px for the given frames. */
    public static void requestScroll(int amplitude, int frames) {
        shakeAmplitude = amplitude;
        shakeFrames = frames;
    }

    public static void playHitFeedback() {
        if (musicOn) {
            GameSound.playSound(1);
        }
    }

    /** Frames played in the field; a frame takes 60 ms. */
    static int playFrames;

    /** Play time: 0 in minutes, 1 in hours. */
    public static int getTimeUnit(int unit) {
        int minutes = playFrames * 60 / 60000;
        return unit == 0 ? minutes : minutes / 60;
    }

    public static int arcAngle(int left, int total) {
        return total <= 0 ? 0 : 360 * left / total;
    }

    // =====================================================================================
    // math and strings

    public static int abs(int x) {
        return x < 0 ? -x : x;
    }

    public static int percentOf(int value, int pct) {
        return value * pct / 100;
    }

    public static int parseNumber(String s) {
        return ImageEffects.parseIntOrZero(s);
    }

    public static String[] splitByChar(String s, char sep) {
        if (s == null) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start)) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Hands the tokens out record by record: a[0], b[0], c[0], d[0], a[1], ... for the arrays
     * given (null ones are skipped).
     */
    public static void splitInto(String src, String[] a, String[] b, String[] c, String[] d, char sep) {
        String[][] arrays = {a, b, c, d};
        String[] tokens = splitByChar(src, sep);
        int t = 0;
        for (int rec = 0; t < tokens.length; rec++) {
            for (int k = 0; k < 4 && t < tokens.length; k++) {
                if (arrays[k] != null) {
                    if (rec < arrays[k].length) {
                        arrays[k][rec] = tokens[t];
                    }
                    t++;
                }
            }
            if (a != null && rec >= a.length) {
                break;
            }
        }
    }

    public static String removeChar(String s, char c) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                buf.append(s.charAt(i));
            }
        }
        return buf.toString();
    }

    public static String[] splitString(String s, int maxWidth, char lineSep) {
        return wrap(s, maxWidth, lineSep, false);
    }

    public static String[] splitLines(String s, int maxWidth) {
        return wrap(s, maxWidth, '|', true);
    }

    private static String[] wrap(String s, int maxWidth, char lineSep, boolean keepSep) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == lineSep || ch == '\\') {
                if (keepSep) {
                    line.append(ch);
                }
                lines.addElement(line.toString());
                line.setLength(0);
                width = 0;
                continue;
            }
            int w = glyphWidth(ch);
            if (width + w > maxWidth && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                width = 0;
            }
            line.append(ch);
            width += w;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // =====================================================================================
    // text drawing

    public static int stringWidth(String s) {
        if (s == null) {
            return 0;
        }
        if (customFont == null) {
            return font.stringWidth(s);
        }
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += customFont.charWidth(s.charAt(i));
        }
        return w;
    }

    public static int glyphWidth(char c) {
        return customFont == null ? font.charWidth(c) : customFont.charWidth(c);
    }

    public static void drawChar(GraphicsCanvas g, char c, int x, int y) {
        if (customFont == null) {
            g.drawChar(c, x, y);
        } else {
            customFont.drawChar(g, c, x, y);
        }
    }

    public static void drawPlainText(GraphicsCanvas g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            drawChar(g, s.charAt(i), x, y);
            x += glyphWidth(s.charAt(i));
        }
    }

    public static void drawText(GraphicsCanvas g, String s, int x, int y, int rgb) {
        g.setColor(rgb);
        drawPlainText(g, s, x, y);
    }

    public static void drawColoredText(GraphicsCanvas g, String s, int x, int y, int rgb) {
        g.setColor(0);
        drawPlainText(g, s, x + 1, y + 1);
        drawText(g, s, x, y, rgb);
    }

    public static void drawOutlinedText(GraphicsCanvas g, String s, int x, int y) {
        int color = g.getColor();
        drawColoredText(g, s, x, y, color);
    }

    public static void drawNumber(GraphicsCanvas g, String digits, int x, int y, int style) {
        Sprite font = style >= 0 && style < numberSprites.length ? numberSprites[style] : null;
        if (font == null || font.frames == null) {
            drawText(g, digits, x, y, 0xFFFFFF);
            return;
        }
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            if (d >= 0 && d < font.frames.length) {
                font.drawAt(g, x, y, d, 0);
                x += font.frames[d].width;
            }
        }
    }

    // =====================================================================================
    // boxes, icons and image blits

    public static void drawFrame(GraphicsCanvas g, int x, int y, int w, int h) {
        g.setColor(0x1B2A4A);
        g.fillRect(x, y, w, h);
        g.setColor(0x8BC4F9);
        g.fillRect(x, y, w, 1);
        g.fillRect(x, y + h - 1, w, 1);
        g.fillRect(x, y, 1, h);
        g.fillRect(x + w - 1, y, 1, h);
    }

    public static void drawRegion(GraphicsCanvas g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h);
    }

    public static void drawPanel(GraphicsCanvas g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h);
    }

    /**
     * Resets the clip to the whole screen.
     */
    public static void drawAll(GraphicsCanvas g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawIcon(GraphicsCanvas g, int kind, int id, int x, int y) {
        Sprite sheet = kind == 0 ? spriteSheetA : spriteSheetB;
        if (sheet != null) {
            sheet.drawAt(g, x, y, id, 0);
        }
    }

    public static void drawIcon(GraphicsCanvas g, int id, int x, int y) {
        if (effectPlayer != null) {
            effectPlayer.drawAt(g, x, y, id, 0);
        }
    }

    public static void drawImageInRect(GraphicsCanvas g, Image img, int sx, int sy, int w, int h, int dx, int dy, int transform, boolean tile) {
        if (img == null || w <= 0 || h <= 0 || sx < 0 || sy < 0) {
            return;
        }
        g.drawImageRegion(img, sx, sy, w, h, transform, dx, dy);
    }

    public static void drawImageClipped(GraphicsCanvas g, Image img, int sx, int sy, int w, int h, int x, int y, int transform, Rect clip) {
        if (clip != null) {
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        }
        drawImageInRect(g, img, sx, sy, w, h, x, y, transform, false);
        if (clip != null) {
            drawAll(g);
        }
    }

    public static void drawImageTransformed(GraphicsCanvas g, Image img, int sx, int sy, int w, int h, int dx, int dy, int extraW, int extraH, int transform, int angle, int alphaPct, int argbTint) {
        g.drawImageRegionTransformed(img, sx, sy, w, h, dx, dy, extraW, extraH, transform, angle, alphaPct, argbTint);
    }

    // =====================================================================================
    // resources

    private static Hashtable dataCache = new Hashtable();
    private static Hashtable imageCache = new Hashtable();
    private static Hashtable scriptCache = new Hashtable();

    private static String assetName(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static byte[] readResourceBytes(String path) {
        // an archive being built reads its own file from the assets
        if (ResourceArchive.instance != null && ResourceArchive.instance.names != null) {
            byte[] entry = ResourceArchive.instance.getEntry(path);
            if (entry != null) {
                return entry;
            }
        }
        try {
            InputStream in = GameMain.loadRes(assetName(path));
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static PackedData loadImage(String path, int flags) {
        PackedData data = (PackedData) dataCache.get(path);
        if (data == null) {
            byte[] bytes = readResourceBytes(path);
            if (bytes == null) {
                return null;
            }
            data = new PackedData(bytes);
            dataCache.put(path, data);
        }
        return data;
    }

    public static Image loadCachedImage(String path, int flags) {
        Image img = (Image) imageCache.get(path);
        if (img == null) {
            img = Image.load(path);
            if (img != null) {
                imageCache.put(path, img);
            }
        }
        return img;
    }

    public static Sprite loadAnimation(String name) {
        return new Sprite(name);
    }

    public static String loadText(String path) {
        byte[] bytes = readResourceBytes(path);
        return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String[] findCachedArray(String path) {
        String[] lines = (String[]) scriptCache.get(path);
        if (lines == null) {
            byte[] bytes = readResourceBytes(path);
            if (bytes == null) {
                return null;
            }
            Vector kept = new Vector();
            String[] all = splitByChar(new String(bytes, java.nio.charset.StandardCharsets.UTF_8), '\n');
            for (int i = 0; i < all.length; i++) {
                String line = all[i].trim();
                // every line starts with a 3-digit code; '#' starts a comment line
                if (line.length() >= 3 && line.charAt(0) != '#') {
                    kept.addElement(line);
                }
            }
            lines = new String[kept.size()];
            kept.copyInto(lines);
            scriptCache.put(path, lines);
        }
        return lines;
    }

    public static void preloadScript(String name) {
        findCachedArray(scriptDir + "/" + name + ".ms");
    }

    public static void preloadSprite(String name, int flags) {
        loadImage(spritePath + "/" + name + ".act", flags);
        loadCachedImage(spritePath + "/" + name + ".png", flags);
    }

    /** A resource was loaded: while loading, the count shows as the progress. */
    public static void idleTick() {
        if (state == 5) {
            loadingText = String.valueOf(++loaded);
        }
    }

    private static int loaded;

    // =====================================================================================
    // scripts and variables
    //
    // A script is a text resource read as lines; a line starts with a 3-digit command code and
    // its arguments follow, ',' between arguments and '+' between list items inside one. One
    // space after the code is allowed. "001 n" marks the start of entry point n (running into
    // the next mark ends the entry). The command table is in exec.

    /** Script variables: name -> {value, counter}. */
    static Hashtable variables = new Hashtable();

    /** Condition and value keywords, in the order resolveKeyword reads them. */
    private static final String[] KEYWORDS = {"hp", "hpmax", "mp", "mpmax", "x", "y", "level", "money",
            "exp", "sp", "enemies", "sel", "paid", "bagfull", "music", "dead", "rage", "role", "cell", "atk", "def"};

    public static void loadScript(String path) {
        eventQueue.addElement(path);
    }

    /** Runs a script to its end at once, in the calling frame (waits are skipped). */
    public static void execScript(String path) {
        runToEnd(findCachedArray(path), scratch);
    }

    /** The unit that runs scripts to their end at once (start-up, auto zones). */
    private static Unit scratch = new Unit();

    private static void runToEnd(String[] lines, Unit ctx) {
        if (lines == null) {
            return;
        }
        scratch.cursor = 0;
        scratch.actionState = 1;
        while (scratch.actionState == 1 && scratch.cursor < lines.length && !lines[scratch.cursor].startsWith("001")) {
            exec(lines[scratch.cursor++], scratch);
            scratch.waitTicks = 0;
        }
    }

    /** The menu a script line works on: its own view for a menu script, else the current one. */
    private static MenuView view(Unit ctx) {
        return ctx != null && ctx.menuView != null ? ctx.menuView : MenuView.current();
    }

    private static void startScript(Unit u, String[] lines) {
        u.labels = lines;
        u.lastStep = -1;
        u.waitTicks = 0;
        u.setAction(0, true);
    }

    /**
     * Runs a unit's script from its cursor until a wait or the end of its entry. A new actionId
     * (set by setAction) moves the cursor to that entry first.
     */
    static void step(Unit u) {
        if (u.labels == null || u.actionState != 1) {
            return;
        }
        if (u.actionTicks == 0 || u.actionId != u.lastStep) {
            u.cursor = findEntry(u.labels, u.actionId);
            u.lastStep = u.actionId;
            u.actionTicks = 1;
            u.waitTicks = 0;
            if (u.cursor < 0) {
                u.actionState = 0;
                return;
            }
        }
        if (u.waitTicks < 0) {
            // waiting for the talk box or dialog that the script opened, or for an order to end
            if (activeDialog != null || Dialog.stack.size() > 0 || Config.sent) {
                return;
            }
            u.waitTicks = 0;
        }
        if (u.waitTicks > 0) {
            if (--u.waitTicks == 0 && u.engageWait) {
                u.engageWait = false;
                if (!u.engageHold) {
                    u.attacking = false;
                }
            }
            return;
        }
        u.actionTicks++;
        for (int guard = 0; guard < 100 && u.actionState == 1 && u.waitTicks == 0; guard++) {
            if (u.actionId != u.lastStep) {
                return;
            }
            if (u.cursor >= u.labels.length || u.labels[u.cursor].startsWith("001")) {
                u.actionState = 0;
                return;
            }
            exec(u.labels[u.cursor++], u);
        }
    }

    /** Index of the first line of entry n, or -1; a script with no marks starts entry 0 at top. */
    private static int findEntry(String[] lines, int n) {
        boolean marked = false;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("001")) {
                marked = true;
                if (resolveVariable(lines[i], 1, null) == n) {
                    return i + 1;
                }
            }
        }
        return !marked && n == 0 ? 0 : -1;
    }

    private static String[] args(String line) {
        String rest = line.length() > 3 ? line.substring(3) : "";
        if (rest.startsWith(" ")) {
            rest = rest.substring(1);
        }
        return splitByChar(rest, ',');
    }

    public static String readStringArg(String line, int argIndex) {
        String[] a = args(line);
        return argIndex >= 1 && argIndex <= a.length ? a[argIndex - 1].trim() : "";
    }

    public static int findKeywordIndex(String word) {
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i].equals(word)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Argument argIndex of a line as a number: a literal, a keyword (a property of ctx, or of the
     * player when ctx is null) or a script variable.
     */
    public static int resolveVariable(String line, int argIndex, Unit ctx) {
        return valueOf(readStringArg(line, argIndex), ctx);
    }

    private static int valueOf(String token, Unit ctx) {
        if (token.length() == 0) {
            return 0;
        }
        char c = token.charAt(0);
        if (c == '-' || (c >= '0' && c <= '9')) {
            return ImageEffects.parseIntOrZero(token);
        }
        int k = findKeywordIndex(token);
        if (k < 0) {
            return getVariableValue(token);
        }
        // a field actor's own properties; for any other script or widget, the player's
        Unit u = ctx != null && actors.contains(ctx) ? ctx : player;
        switch (k) {
            case 0: return u == null ? 0 : u.hp;
            case 1: return u == null ? 0 : u.hpMax;
            case 2: return u == null ? 0 : u.mp;
            case 3: return u == null ? 0 : u.mpMax;
            case 4: return u == null ? 0 : u.posX;
            case 5: return u == null ? 0 : u.posY;
            case 6: return u == null ? 0 : u.level;
            case 7: return money;
            case 8: return sharedExp;
            case 9: return SkillData.totalStock;
            case 10: return enemyCount;
            case 11: return view(ctx) == null ? -1 : view(ctx).selectedIdx;
            case 12: return Config.enabled ? 1 : 0;
            case 13: return Gear.isBagFull() ? 1 : 0;
            case 14: return musicOn ? 1 : 0;
            case 15: return u == null || u.hp > 0 ? 0 : 1;
            case 16: return rage;
            case 17: return StageTable.loadIndex;
            case 18: return MenuView.scrollPos;
            case 19: return u == null ? 0 : u.attack;
            default: return u == null ? 0 : u.defense;
        }
    }

    /**
     * The condition in argument 1: "a=b", "a!b", "a<b", "a>b", or a bare value that holds when it
     * is not 0.
     */
    public static boolean checkCondition(String line, Unit ctx) {
        String cond = readStringArg(line, 1);
        for (int i = 1; i < cond.length(); i++) {
            char op = cond.charAt(i);
            if (op == '=' || op == '!' || op == '<' || op == '>') {
                int a = valueOf(cond.substring(0, i), ctx);
                int b = valueOf(cond.substring(i + 1), ctx);
                return op == '=' ? a == b : op == '!' ? a != b : op == '<' ? a < b : a > b;
            }
        }
        return valueOf(cond, ctx) != 0;
    }

    private static int[] variable(String name) {
        int[] v = (int[]) variables.get(name);
        if (v == null) {
            v = new int[2];
            variables.put(name, v);
        }
        return v;
    }

    /** Sets a script variable, creating it when missing. */
    public static void runCommand(String name, int value) {
        variable(name)[0] = value;
    }

    public static void addVariable(String name, int value) {
        int[] v = variable(name);
        v[0] = value;
        v[1] = 0;
    }

    public static int getVariableValue(String name) {
        int[] v = (int[]) variables.get(name);
        return v == null ? 0 : v[0];
    }

    public static int getVariableFlag(String name) {
        int[] v = (int[]) variables.get(name);
        return v == null ? 0 : v[1];
    }

    public static void setCounterValue(String name, int value) {
        variable(name)[1] = value;
    }

    /**
     * Runs one script line for ctx (the unit whose script it is; null for a global script).
     */
    static void exec(String line, Unit ctx) {
        int code = ImageEffects.parseIntOrZero(line.substring(0, 3));
        Unit self = ctx == null ? runner : ctx;
        MenuView v = view(ctx);
        String[] a = args(line);
        switch (code) {
            case 2: // end the script
                self.actionState = 0;
                break;
            case 3: // spawn an actor from the unit table: row, x, y
                spawn(resolveVariable(line, 1, ctx), resolveVariable(line, 2, ctx), resolveVariable(line, 3, ctx));
                break;
            case 4: // go to entry n of this script
                self.setAction(resolveVariable(line, 1, ctx), true);
                break;
            case 5: // skip the next line unless the condition holds
                if (!checkCondition(line, ctx)) {
                    self.cursor++;
                }
                break;
            case 6: // wait n frames
                self.waitTicks = resolveVariable(line, 1, ctx);
                break;
            case 7: // queue a global script
                loadScript(a[0]);
                break;
            case 8: // set a variable: name, value
                runCommand(a[0], resolveVariable(line, 2, ctx));
                break;
            case 10: // go to map n: variable d, then the map script /n.ms
                enterMap(resolveVariable(line, 1, ctx));
                break;
            case 11: // a new map, the field emptied: tile image, tile size, columns, rows, floor top
                newMap(a[0], resolveVariable(line, 2, ctx), resolveVariable(line, 3, ctx), resolveVariable(line, 4, ctx), resolveVariable(line, 5, ctx));
                break;
            case 12: // map row: row, tile ids
                mapRow(resolveVariable(line, 1, ctx), splitByChar(a[1], '+'));
                break;
            case 13: // trigger zone: kind, x, y, w, h, label
                TriggerZone.add(new TriggerZone(resolveVariable(line, 1, ctx), resolveVariable(line, 2, ctx), resolveVariable(line, 3, ctx), resolveVariable(line, 4, ctx), resolveVariable(line, 5, ctx), a[5]));
                break;
            case 14: // game state: 1 title, 2 field
                state = resolveVariable(line, 1, ctx);
                break;
            case 15: // queue a load command: n, '+'-separated arguments
                CommandDispatcher.execute(resolveVariable(line, 1, ctx), a.length > 1 ? a[1] : "");
                break;
            case 16: // register a sound: name, file, volume, priority
                SoundEntry.register(a[0], a[1], resolveVariable(line, 3, ctx), resolveVariable(line, 4, ctx));
                break;
            case 17: // a loading tip
                TipManager.addTip(a[0]);
                break;
            case 18: // play a registered sound
                if (musicOn) {
                    SoundEntry.play(a[0]);
                }
                break;
            case 19: // new game: clear the hero, the bag and the progress
                newGame();
                break;
            case 20: // attack: state, frameTo, attack row, hold, wait, param, combo, stun, damage %, name,
                // and the status effect a hit may cause: status row, frames, chance %
                self.setEngage(resolveVariable(line, 1, ctx), resolveVariable(line, 2, ctx), resolveVariable(line, 3, ctx),
                        resolveVariable(line, 4, ctx) != 0, resolveVariable(line, 5, ctx) != 0, resolveVariable(line, 6, ctx),
                        resolveVariable(line, 7, ctx), resolveVariable(line, 8, ctx), resolveVariable(line, 9, ctx), readStringArg(line, 10));
                if (a.length >= 13) {
                    self.effect.setLevelParams(resolveVariable(line, 11, ctx), resolveVariable(line, 12, ctx), resolveVariable(line, 13, ctx));
                }
                if (self.engageWait) {
                    self.waitTicks = Math.max(1, self.frameTotal * (((Sprite) self).speed + self.speedBonus));
                }
                break;
            case 21: // speech bubble: text, frames
                self.setLabelWithDuration(a[0], resolveVariable(line, 2, ctx));
                break;
            case 23: // revive the hero after a defeat
                if (player != null) {
                    player.hp = player.hpMax;
                    player.blockFlag = player.dead = gameOver = false;
                    player.reactionState = 0;
                    player.yOffset = 0;
                }
                break;
            case 24: // the roster of roles: unit rows, '+'-separated; each role starts at level 1
                StageTable.load(a[0]);
                for (int i = 0; i < StageTable.levels.size(); i++) {
                    StageTable.get(i).stars = 1;
                }
                break;
            case 22: // walk up beside the player
                if (player != null) {
                    self.clearQueue();
                    self.pathPoints.addElement(new int[]{player.posX + (self.posX < player.posX ? -14 : 14), player.posY});
                }
                break;
            case 25: // a purchase: the product set by Config.configure; the script waits for the answer
                Config.sendOrder(resolveVariable(line, 1, ctx));
                self.waitTicks = -1;
                break;
            case 27: // the actor's trigger box around it: x, y, w, h, frames between two triggers
                self.triggerX = (short) resolveVariable(line, 1, ctx);
                self.triggerY = (short) resolveVariable(line, 2, ctx);
                self.triggerWidth = (short) resolveVariable(line, 3, ctx);
                self.triggerHeight = (short) resolveVariable(line, 4, ctx);
                self.triggerDelay = resolveVariable(line, 5, ctx);
                break;
            case 28: // the actor cannot be hit
                self.hittable = false;
                break;
            case 30: // talk box: speaker, text; the script waits until it is closed
                activeDialog = new TextBox(a[0], a[1], 1, 0);
                self.waitTicks = -1;
                break;
            case 31: // dialog: title, text, script run on confirm
                Dialog dialog = new Dialog(a[0], a[1]);
                dialog.confirmAction = a.length > 2 && a[2].length() > 0 ? a[2] : null;
                Dialog.show(dialog);
                break;
            case 32: // notice
                Toast.showMessage(a[0]);
                break;
            case 33: // floating text: text, colour
                FloatingTextManager.addMessageWithColor(a[0], Integer.parseInt(a[1], 16));
                break;
            case 34: // scroll banner
                ScrollBanner.messages.addElement(a[0]);
                menuMode = 1;
                break;
            case 35: // close the top dialog
                if (Dialog.stack.size() > 0) {
                    Dialog.stack.removeElementAt(Dialog.stack.size() - 1);
                }
                break;
            case 40: // open a menu page: script, layout, x, y (its grid or list starts at the first cell)
                MenuView.scrollPos = 0;
                MenuView.push(new MenuView(a[0], a[1], resolveVariable(line, 3, ctx), resolveVariable(line, 4, ctx)));
                break;
            case 41: // close this menu, or all of them with -1
                if (a.length > 0 && resolveVariable(line, 1, ctx) == -1) {
                    MenuView.popAt(-1);
                } else if (v != null) {
                    MenuView.popAt(MenuView.views.indexOf(v));
                }
                break;
            case 42: // focus widget n
                if (v != null) {
                    v.focusItem(resolveVariable(line, 1, ctx));
                }
                break;
            case 43: // move the focus by d, wrapping between widgets first and last
                if (v != null) {
                    int first = resolveVariable(line, 2, ctx);
                    int count = resolveVariable(line, 3, ctx) - first + 1;
                    v.focusItem(first + ((v.selectedIdx - first + resolveVariable(line, 1, ctx)) % count + count) % count);
                }
                break;
            case 44: // text of widget i: i, code, x, y, enabled, source index, 0 text / 1 dialog
                MenuView.applyChoice(resolveVariable(line, 1, ctx), a[1], resolveVariable(line, 3, ctx), resolveVariable(line, 4, ctx),
                        resolveVariable(line, 5, ctx) != 0, resolveVariable(line, 6, ctx), resolveVariable(line, 7, ctx));
                break;
            case 45: // what a tap does: group, link, entry
                if (v != null) {
                    v.setFocusTarget(resolveVariable(line, 1, ctx), resolveVariable(line, 2, ctx), resolveVariable(line, 3, ctx));
                }
                break;
            case 46: // plain text menu: title ("-" none), items, one script per item
                MenuView list = new MenuView(0, 0, a[0].equals("-") ? null : a[0], splitByChar(a[1], '+'), 0);
                list.name = a[2];
                list.activate();
                MenuView.push(list);
                break;
            case 48: // moves the cursor of the page's grid or list: 0 up, 1 down, 2 left, 3 right
                moveCursor(v, resolveVariable(line, 1, ctx));
                break;
            case 50: // gives items: id, count
                Gear.spawnGears(resolveVariable(line, 1, ctx), resolveVariable(line, 2, ctx), "", "");
                break;
            case 51: // uses the bag item under the cursor: drinks, equips or sockets it
                useItem(Gear.firstGear(MenuView.itemKind, bag));
                break;
            case 52: // crafts with the bag item under the cursor
                Gear material = Gear.firstGear(MenuView.itemKind, bag);
                if (material != null) {
                    Gear.synthesize(material, material.bagIndex);
                }
                break;
            case 53: // the shop's goods: item ids
                gearList.removeAllElements();
                String[] ids = splitByChar(a[0], '+');
                for (int i = 0; i < ids.length; i++) {
                    gearList.addElement(new Gear(ImageEffects.parseIntOrZero(ids[i]), (byte) 0));
                }
                break;
            case 54: // buys the goods under the cursor for their value
                buy();
                break;
            case 55: // raises a skill of the role a level, for a skill point: the role's skill 0-9
                raiseSkill(StageTable.loadIndex * 10 + resolveVariable(line, 1, ctx));
                break;
            case 56: // puts a skill of the role on the shortcut bar: slot, the role's skill 0-9
                QuickSlot.assignSkill(resolveVariable(line, 1, ctx), new SkillData(StageTable.loadIndex * 10 + resolveVariable(line, 2, ctx)));
                break;
            case 60: // starts a quest
                Task.startTask(resolveVariable(line, 1, ctx));
                break;
            case 61: // claims the reward of the quest under the cursor; a claimed quest leaves the log
                if (!ImageEffects.isOutOfBounds(MenuView.scrollPos, Task.taskList)) {
                    int task = ((int[]) Task.taskList.elementAt(MenuView.scrollPos))[0];
                    if (Task.claimReward(task) == 0) {
                        Task.removeTask(task);
                    }
                }
                break;
            case 62: // claims the reward of the achievement under the cursor
                Achievement.claimReward(MenuView.scrollPos);
                break;
            case 63: // plays as role n; each role keeps its own stats and equipment
                switchRole(resolveVariable(line, 1, ctx));
                break;
            case 64: // the role rises a level for the shared experience the value table asks
                int cost = ValueLookup.getValue(player.level);
                if (sharedExp < cost) {
                    Toast.showMessage("公共经验不足" + cost);
                } else {
                    sharedExp -= cost;
                    player.level++;
                    player.hpMax += 20;
                    player.attack += 3;
                    player.defense += 1;
                    player.hp = player.hpMax;
                    Toast.showMessage("升级到" + player.level + "级");
                }
                break;
            case 70: // saves the game into slot n
                try {
                    SaveGame.save(resolveVariable(line, 1, ctx));
                    Toast.showMessage("存档成功");
                } catch (SaveException e) {
                    Toast.showMessage("存档失败");
                }
                break;
            case 71: // loads slot n and goes to the saved map; an empty or damaged slot changes nothing
                try {
                    if (SaveGame.load(resolveVariable(line, 1, ctx))) {
                        MenuView.popAt(-1);
                        enterMap(getVariableValue("d"));
                    } else {
                        Toast.showMessage("没有存档");
                    }
                } catch (LoadException e) {
                    Toast.showMessage("存档已损坏");
                }
                break;
            case 72: // the play time of slots 1-3 into variables ?saveN41-3 (shown as hours:minutes)
                for (int i = 1; i <= 3; i++) {
                    runCommand("?saveN4" + i, Math.max(0, SaveGame.slotTime(i)));
                }
                break;
            case 117: // scene sprite: sprite, frame, x, y, layer, id, script, frame index, x2
                SpriteManager.addSprite("/" + a[0] + ".act", resolveVariable(line, 2, ctx), resolveVariable(line, 3, ctx), resolveVariable(line, 4, ctx),
                        resolveVariable(line, 5, ctx), resolveVariable(line, 6, ctx), a[6], resolveVariable(line, 8, ctx), resolveVariable(line, 9, ctx));
                break;
            default:
                System.out.println("unknown script line: " + line);
                break;
        }
    }

    /**
     * The first grid or list widget of a menu page: its cursor moves from the chosen cell
     * (scrollPos), which then follows it.
     */
    private static void moveCursor(MenuView v, int dir) {
        if (v == null || v.list == null) {
            return;
        }
        java.util.Vector widgets = v.list.groups[v.list.frameIndex].widgets;
        for (int i = 0; widgets != null && i < widgets.size(); i++) {
            ActionBuilder w = (ActionBuilder) widgets.elementAt(i);
            if (w.screen != null && w.frame == 6) {
                w.screen.cursorIndex = MenuView.scrollPos;
                w.screen.moveCursor(dir);
                MenuView.scrollPos = w.screen.cursorIndex;
                return;
            }
            if (w.screen != null && w.frame == 10 && w.screen.items != null && w.screen.items.length > 0) {
                int row = Math.max(0, Math.min(w.screen.items.length - 1, MenuView.scrollPos + (dir == 0 || dir == 2 ? -1 : 1)));
                w.screen.scrollTo(row);
                MenuView.scrollPos = row;
                return;
            }
        }
    }

    /**
     * Uses a bag item on the hero: a gem goes into the first equipped or carried piece with a free
     * socket, a consumable is drunk, a piece of gear is equipped; the level and role limits hold.
     */
    private static void useItem(Gear gear) {
        if (gear == null || player == null) {
            return;
        }
        if (player.level < gear.durBase) {
            Toast.showMessage("等级不足");
        } else if (gear.attrM != -1 && gear.attrM != StageTable.loadIndex) {
            Toast.showMessage(Unit.table.strings[0][gear.attrM] + "可使用");
        } else if (gear.subKind == 11) {
            Gear target = null;
            StageTable role = StageTable.get(StageTable.loadIndex);
            for (int i = 0; i < role.slots.length && target == null; i++) {
                if (role.slots[i] != null && role.slots[i].emptySockets() > 0) {
                    target = role.slots[i];
                }
            }
            for (int i = 0; i < bag.size() && target == null; i++) {
                if (((Gear) bag.elementAt(i)).emptySockets() > 0) {
                    target = (Gear) bag.elementAt(i);
                }
            }
            if (target == null) {
                Toast.showMessage("没有可镶嵌的装备");
            } else {
                target.insertGem(gear.gearId);
                Gear.removeFromBag(gear.bagIndex);
                Toast.showMessage("镶嵌成功:" + target.gearName);
            }
        } else if (gear.kind == 0 || gear.kind == 1) {
            int at = gear.bagIndex;
            Gear.applyGear(player, gear);
            if (gear.kind == 1) {
                bag.removeElementAt(at);
            } else {
                Gear.removeFromBag(at);
            }
        } else {
            Toast.showMessage("无法使用");
        }
    }

    private static void buy() {
        if (ImageEffects.isOutOfBounds(MenuView.scrollPos, gearList)) {
            return;
        }
        Gear goods = (Gear) gearList.elementAt(MenuView.scrollPos);
        if (money < goods.price) {
            Toast.showMessage("金钱不足");
        } else if (Gear.isBagFull()) {
            Toast.showMessage("空间已满");
        } else {
            money -= goods.price;
            Gear.addToBag(new Gear(goods.gearId));
            Toast.showMessage("购买成功:" + goods.gearName);
        }
    }

    private static void raiseSkill(int id) {
        SkillData skill = new SkillData(id);
        if (player == null || player.level < skill.requirement) {
            Toast.showMessage("等级不足");
        } else if (SkillData.totalStock <= 0) {
            Toast.showMessage("技能点不足");
        } else {
            SkillData.levels[id]++;
            SkillData.totalStock--;
        }
    }

    private static void switchRole(int role) {
        if (player == null || role == StageTable.loadIndex || role < 0 || role >= StageTable.levels.size()) {
            return;
        }
        StageTable.store(player, StageTable.loadIndex);
        StageTable.loadIndex = role;
        StageTable.copyTo(player, role);
    }

    /** Places the hero (made once, kept from map to map) or a new actor from the unit table. */
    private static void spawn(int row, int x, int y) {
        Unit u = Unit.table.getValue(row, 1) == 0 && player != null ? player : new Unit(row);
        u.posX = u.originX = x;
        u.posY = u.originY = y;
        if (u.offsetX == 0 && player == null) {
            player = u;
            if (StageTable.levels.size() > 0) {
                StageTable.copyTo(u, StageTable.loadIndex);
            }
            SaveGame.restoreHero(u);
        }
        if (u == player) {
            actors.removeElement(u);
            actors.insertElementAt(u, 0);
            followCamera();
        } else {
            actors.addElement(u);
            // the spawn entry runs at once, before anything the actor sees can start another
            step(u);
        }
    }

    /** Goes to map n: its script /n.ms sets up the field. */
    private static void enterMap(int n) {
        runCommand("d", n);
        loadScript("/" + n + ".ms");
    }

    private static short[][] pendingTiles;
    private static String pendingTileSet;

    /** A new map: the field is emptied of the last map's actors, sprites and zones (the hero stays). */
    private static void newMap(String tileSet, int tileSize, int cols, int rows, int floor) {
        actors.removeAllElements();
        if (player != null) {
            actors.addElement(player);
        }
        SpriteManager.actors.removeAllElements();
        SpriteManager.clearOverlays();
        TriggerZone.clear();
        pops.removeAllElements();
        enemyCount = 0;
        expAccumulator = 0;
        gameOver = false;
        targetUnit = lastHitTarget = null;
        state = 2;
        mapViewport = new MapViewport(screenWidth, screenHeight, tileSize);
        pendingTiles = new short[rows][cols];
        pendingTileSet = tileSet;
        mapPixelWidth = cols * tileSize;
        mapPixelHeight = rows * tileSize;
        floorTop = floor;
        cameraX = cameraY = 0;
    }

    private static void mapRow(int row, String[] ids) {
        for (int c = 0; c < ids.length && c < pendingTiles[row].length; c++) {
            pendingTiles[row][c] = (short) ImageEffects.parseIntOrZero(ids[c]);
        }
        if (row == pendingTiles.length - 1) {
            mapViewport.setMap(loadCachedImage("/" + pendingTileSet + ".png", 0), pendingTiles,
                    new byte[pendingTiles.length][pendingTiles[0].length]);
            mapViewport.reset();
            if (player != null) {
                followCamera();
            }
        }
    }

    private static void newGame() {
        player = null;
        actors.removeAllElements();
        bag.removeAllElements();
        money = sharedExp = rage = playFrames = 0;
        variables.clear();
        Task.taskList.removeAllElements();
        Achievement.resetAll();
        QuickSlot.clearAll();
        StageTable.loadIndex = 0;
        if (SkillData.levels != null) {
            for (int i = 0; i < SkillData.levels.length; i++) {
                SkillData.levels[i] = 0;
            }
        }
    }
}
