/*
 * Runs short-lived animated sprites such as sparks, orbs and dropped loot. The byte state selects
 * the behaviour. Each draw call first moves the effect for its state and then renders it at its
 * position plus the camera offset, so drawing also advances the motion. update handles the start
 * delay, steps the animation frames and relies on clampFrame to loop, hold or finish when the
 * frames run out. setKind picks the animation and seeds speeds from the state, so the state must
 * be assigned before setKind. frameBounds builds the preset effects and registers them with
 * GameCanvas.addElement. The effects read and change shared GameCanvas state: the player, the
 * camera, money and the counters.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import app.game.ui.GraphicsCanvas;

public final class Effect extends Sprite {
    /**
     * Base path of the resources; the constructor loads name + ".png" and name + ".act".
     */
    String name;
    /**
     * For a dropped gear item, a Gear built on first draw from itemId. It supplies the icon frame
     * and the rarity colour, and it is the object added to the bag on pickup.
     */
    Gear monsterCache = null;
    /**
     * World coordinates. The camera offset is added only when comparing with screen positions or
     * drawing.
     */
    int posX2;
    int posY2;
    int kind;
    /**
     * Distance travelled in states 2 and 3. Once it passes 20 the effect moves to the next state
     * and the counter restarts at 0.
     */
    int phaseCounter;
    /**
     * Read only by setKind for kind -1: mode 3 selects animation 0 and any other mode selects
     * animation 1.
     */
    int mode;

    int startDelay;
    /**
     * Passes through the end of the animation still allowed before clampFrame sets finished.
     */
    int passesLeft;

    /**
     * -1 matches no motion case and takes the default branch of clampFrame, so the animation holds
     * on its end and counts down passesLeft.
     */
    byte state = -1;
    byte prevState = -1;

    /**
     * Decremented on every update. States 0 and 1 keep looping while it is above 0.
     */
    int lifeTime;

    int bounceCounter;
    /**
     * Bounce trace from bounceStep 20 and bounceLimit 5. offsety goes -20, -30, -35, -37 while the
     * step halves to 1. It then rises -36, -34, -30, -22, -6 while the step doubles, and on the
     * tenth tick it reaches 26, which snaps to 0 and lands.
     */
    int bounceStep  = 20;
    int bounceLimit = 5;
    // vertical bounce offset of a dropped item, 0 when on the ground
    int offsety;

    int velX;
    int velY;
    int itemId;

    int speedX;
    int speedY;
    int dirX;
    int dirY;

    boolean finished;
    boolean visible;
    boolean landed;

    public Effect(String name) {
        this.name = name;
        load(new StringBuilder(String.valueOf(this.name)).append(".png").toString(),
                new StringBuilder(String.valueOf(this.name)).append(".act").toString(), 0);
    }

    @Override
    public final void draw(GraphicsCanvas graphicsCanvas) {
        // Movement for this frame. States without a case, including -1, stay where they are.
        switch (this.state) {
            case (byte) 0:
                this.posX2 += this.speedX;
                this.posY2 += this.speedY;
                break;
            // Mirror of state 0: it moves left instead of right.
            case (byte) 1:
                this.posX2 -= this.speedX;
                this.posY2 += this.speedY;
                break;
            // Zigzag start. With setKind's speed of 5 the counter reads 5, 10, 15, 20, 25, so on
            // the fifth frame dirX reverses and the effect switches to state 3.
            case (byte) 2:
                this.posX2 += this.speedX * this.dirX;
                this.phaseCounter += this.speedX;
                this.posY2 += this.speedY * this.dirY;
                if (this.phaseCounter > 20) {
                    if (this.dirX == 1) {
                        this.dirX = -1;
                    } else {
                        this.dirX = 1;
                    }
                    this.phaseCounter = 0;
                    this.state = (byte) 3;
                    break;
                }
                break;
            // Second leg with the reversed dirX. After another run past 20 the effect becomes
            // state 4 and starts homing.
            case (byte) 3:
                this.posX2 += this.speedX * this.dirX;
                this.phaseCounter += this.speedX;
                this.posY2 += this.speedY * this.dirY;
                if (this.phaseCounter > 20) {
                    this.phaseCounter = 0;
                    this.state = (byte) 4;
                    break;
                }
                break;
            // Homing stage. Both speeds grow by 1 each frame, so the approach speeds up. Each axis
            // stops closing once it is within 10 px of the target. The vertical target is the
            // middle of the player's body.
            case (byte) 4:
                this.speedX++;
                this.speedY++;
                if (Math.abs(this.posX2 - GameCanvas.player.posX) > 10) {
                    if (this.posX2 > GameCanvas.player.posX) {
                        this.posX2 -= this.speedX;
                    } else {
                        this.posX2 += this.speedY;
                    }
                }
                if (Math.abs(this.posY2 - ((GameCanvas.player.posY + GameCanvas.player.yOffset) - (GameCanvas.player.bodyHeight / 2))) > 10) {
                    if (this.posY2 > GameCanvas.player.posY + GameCanvas.player.yOffset) {
                        this.posY2 -= this.speedX;
                    } else {
                        this.posY2 += this.speedY;
                    }
                }
                // The effect's 10x10 box is tested against the player's body box, widened by 10.
                // On contact it adds one to orbsCollected and sharedExp, spawns a spark at a
                // random height on the player's body and ends itself.
                if (ImageEffects.rectsOverlap(this.posX2, this.posY2, 10, 10, GameCanvas.player.posX, (GameCanvas.player.posY + GameCanvas.player.yOffset) - GameCanvas.player.bodyHeight, GameCanvas.player.bodyWidth + 10, GameCanvas.player.bodyHeight + 10)) {
                    GameCanvas.orbsCollected++;
                    GameCanvas.sharedExp++;
                    Effect spark = new Effect("/lizi");
                    spark.posX2 = GameCanvas.player.posX + 10;
                    spark.posY2 = GameCanvas.player.posY + GameCanvas.player.yOffset;
                    spark.posY2 -= GameCanvas.player.bodyHeight;
                    spark.posY2 += GameMain.getRandom(0, GameCanvas.player.bodyHeight);
                    spark.blendMode = 1;
                    spark.setKind(1);
                    GameCanvas.addElement(spark);
                    this.finished = true;
                    return;
                }
                break;
            case (byte) 5:
                // setKind gives this state a speedY of -5, so the effect rises 5 px per frame.
                this.posY2 += this.speedY;
                if (this.speedY > 0) {
                    this.speedY /= 2;
                    break;
                }
                break;
            case (byte) 6:
                // Airborne phase of a drop. It moves by velX and velY, and each axis flips when
                // collidePoint returns false for the direction of travel. Codes 2 and 3 go with
                // positive and negative velX, 0 and 1 with positive and negative velY.
                if (!this.landed) {
                    this.posX2 += this.velX;
                    this.posY2 += this.velY;
                    if (this.velX > 0) {
                        if (!GameCanvas.collidePoint(this.posX2, this.posY2, GameCanvas.abs(this.velX), 2)) {
                            this.velX = -this.velX;
                        }
                    } else if (!GameCanvas.collidePoint(this.posX2, this.posY2, GameCanvas.abs(this.velX), 3)) {
                        this.velX = GameCanvas.abs(this.velX);
                    }
                    if (this.velY > 0) {
                        if (!GameCanvas.collidePoint(this.posX2, this.posY2, GameCanvas.abs(this.velY), 0)) {
                            this.velY = -this.velY;
                        }
                    } else if (!GameCanvas.collidePoint(this.posX2, this.posY2, GameCanvas.abs(this.velY), 1)) {
                        this.velY = GameCanvas.abs(this.velY);
                    }
                    // Vertical arc: offsety climbs while the step halves, then falls while the
                    // step doubles, as in the bounceStep example.
                    this.bounceCounter++;
                    if (this.bounceCounter < this.bounceLimit) {
                        this.offsety -= this.bounceStep;
                        if (this.bounceStep >= 2) {
                            this.bounceStep /= 2;
                        }
                    } else {
                        this.offsety += this.bounceStep;
                        this.bounceStep *= 2;
                    }
                }
                // After landing this branch runs every frame, because offsety stays 0, until the
                // player picks the item up.
                if (this.offsety >= 0) {
                    this.offsety = 0;
                    this.landed = true;
                    int index = this.frameIndex;
                    // Bounds of the first frame in the current frame group, in sprite-local
                    // coordinates.
                    Rect r = (this.groups == null || index < 0 || index >= this.groups.length) ? null : new Rect(this.groups[index].frameAt(0).offsetX, this.groups[index].frameAt(0).offsetY, this.frames[this.groups[index].frameAt(0).imageIndex].width, this.frames[this.groups[index].frameAt(0).imageIndex].height);
                    // Converted to screen space so it can be compared with the player's screen
                    // position below.
                    int sprite_x = r.x + GameCanvas.cameraX + this.posX2;
                    int sprite_y = r.y + GameCanvas.cameraY + this.posY2;
                    int sprite_w = r.width;
                    int sprite_h = r.height;
                    int player_x = GameCanvas.player.posX + GameCanvas.cameraX;
                    int player_y = ((GameCanvas.player.posY + GameCanvas.player.yOffset) + GameCanvas.cameraY) - 10;
                    // Within 50 px on both axes, the item creeps 2 px per frame toward the player
                    // on each axis that is more than 2 px off. A gear item does not move while the
                    // bag is full.
                    if (GameCanvas.abs(player_x - sprite_x) < 50) {
                        if (GameCanvas.abs(player_y - sprite_y) < 50) {
                            boolean bypass = true;
                            if (this.itemId >= 0 && Gear.isBagFull()) {
                                bypass = false;
                                // Queues the bag-full message only when no toast is waiting, so
                                // standing next to the item does not stack a message every frame.
                                if (Toast.queue.size() == 0) {
                                    Toast.enqueue(new Toast("空间已满", 10, -1));
                                }
                            }
                            if (bypass) {
                                if (sprite_x < player_x - 2) {
                                    this.posX2 += 2;
                                }
                                if (sprite_x > player_x + 2) {
                                    this.posX2 -= 2;
                                }
                                if (sprite_y < player_y - 2) {
                                    this.posY2 += 2;
                                }
                                if (sprite_y > player_y + 2) {
                                    this.posY2 -= 2;
                                }
                            }
                        }
                    }
                    if (ImageEffects.rectsOverlap(sprite_x, sprite_y, sprite_w, sprite_h, player_x, player_y, 16, 16)) {
                        // A non-negative itemId is a gear item. A negative one is money worth its
                        // absolute value, e.g. -30 gives 30 plus any moneyBonus.
                        if (this.itemId >= 0) {
                            if (!Gear.isBagFull()) {
                                Gear.addToBag(this.monsterCache);
                                // Rarity is shifted by 18 to index COLOR_TABLE. An index out of
                                // range leaves the colour at 0.
                                int color_idx = this.monsterCache.rarity + 18;
                                int color = 0;
                                if (color_idx >= 0 && color_idx < StyledText.COLOR_TABLE.length) {
                                    color = StyledText.COLOR_TABLE[color_idx];
                                }
                                FloatingTextManager.addMessageWithColor("获得 [" + Gear.gearData.getString(0, this.itemId) + "]", color);
                            }
                        } else {
                            GameCanvas.money += GameCanvas.abs(this.itemId);
                            String str = "";
                            if (Gear.moneyBonus > 0) {
                                GameCanvas.money += Gear.moneyBonus;
                                str = "+" + Gear.moneyBonus;
                            }
                            FloatingTextManager.addMessage("获得金钱 " + GameCanvas.abs(this.itemId) + str);
                        }
                        // Leaves state 6, so the pickup cannot repeat. Returning here skips the
                        // drawing for this frame.
                        this.state = -1;
                        GameCanvas.spawnEffect(1, this.posX2, this.posY2 - 5, 0, 3, 2);
                        return;
                    }
                }
                break;
            case (byte) 8:
                this.posX2 = GameCanvas.player.posX;
                this.posY2 = GameCanvas.player.posY;
                break;
            case (byte) 9:
                this.posX2 += this.velX;
                break;
            case (byte) 10:
                this.posX2 -= this.velX;
                break;
        }
        // Hidden effects, for example during startDelay, still move but are not drawn.
        if (this.visible) {
            // A drop draws its shadow on the ground point, then its icon lifted by offsety. The
            // icon's sub-frame cycles through animFrame % 8 only while it is in the air.
            if (this.state == 6) {
                if (GameCanvas.shadowImage != null) {
                    graphicsCanvas.drawImage(GameCanvas.shadowImage, (this.posX2 + GameCanvas.cameraX) - (GameCanvas.shadowImage.getWidth() / 2), (this.posY2 + GameCanvas.cameraY) - (GameCanvas.shadowImage.getHeight() / 2));
                }
                int frame = 0;
                // The icon frame comes from the gear's extraMeta, or from the shared coinFrame for
                // money. A frame outside the frames array falls back to 0.
                if (this.itemId >= 0) {
                    if (this.monsterCache == null) {
                        this.monsterCache = new Gear(this.itemId);
                    }
                    frame = this.monsterCache.extraMeta;
                } else {
                    frame = GameCanvas.coinFrame;
                }
                if (frame < 0 || frame >= this.frames.length) {
                    frame = 0;
                }
                if (this.offsety < 0) {
                    drawAt(graphicsCanvas, ((this.posX2 + GameCanvas.cameraX) - 8) + 0, ((this.posY2 + GameCanvas.cameraY) + this.offsety) - 16, frame, GameCanvas.animFrame % 8);
                } else {
                    drawAt(graphicsCanvas, ((this.posX2 + GameCanvas.cameraX) - 8) + 0, ((this.posY2 + GameCanvas.cameraY) + this.offsety) - 16, frame, 0);
                }
            } else {
                drawFrame(graphicsCanvas, this.posX2+ GameCanvas.cameraX, this.posY2+ GameCanvas.cameraY + this.offsety);
            }
        }
    }

    /**
     * Runs once the move index passes the end. States 0/1 loop, and they only count down while
     * lifeTime <= 0. States 2, 3, 4, 6 and 7 loop forever and never finish here. State 9 replays
     * the last three frames. Other states hold on the end. Each pass decrements passesLeft, so a
     * passesLeft of 0 finishes on the first pass.
     */
    @Override
    public final void clampFrame() {
        // For example, state 9 with frameTotal 10 returns the index to 7 and replays frames 7 to
        // 9.
        if (this.cycleFrame >= this.frameTotal) {
            switch (this.state) {
                case (byte) 0:
                case (byte) 1:
                    this.cycleFrame = 0;
                    if (this.lifeTime > 0) {
                        return;
                    }
                    break;
                case (byte) 2:
                case (byte) 3:
                case (byte) 4:
                case (byte) 6:
                case (byte) 7:
                    this.cycleFrame = 0;
                    return;
                case (byte) 8:
                    this.cycleFrame = 0;
                    break;
                case (byte) 9:
                    this.cycleFrame = this.frameTotal - 3;
                    break;
                default:
                    this.cycleFrame = this.frameTotal;
                    break;
            }
            if (this.passesLeft > 0) {
                this.passesLeft--;
            }
            if (this.passesLeft <= 0) {
                this.finished = true;
            }
        }
    }

    /**
     * startDelay hides the effect for that many ticks before it appears; nothing else advances
     * meanwhile.
     */
    public final void update() {
        if (this.startDelay > 0) {
            this.visible = false;
            this.startDelay--;
            if (this.startDelay <= 0) {
                this.visible = true;
            }
            return;
        }
        // The animation only advances while effectsPaused is false and effectFreeze <= 0.
        if (!GameCanvas.effectsPaused && GameCanvas.effectFreeze <= 0) {
            // Read from the current animation on every tick, so a setAnimation call takes effect
            // on the next update.
            this.frameTotal = this.indexes[this.animIndex].indices.length;
            // cycleFrame can equal frameTotal while the animation is held on its end, so
            // frameIndex keeps its last value and no index past the array is read.
            if (this.cycleFrame < this.frameTotal) {
                this.frameIndex = this.indexes[this.animIndex].indices[this.cycleFrame];
            }
            this.tickCounter++;
            // cycleFrame advances once every speed ticks, and tickCounter restarts after each
            // advance. With speed 3, each frame shows for three updates.
            if (this.tickCounter % this.speed == 0) {
                this.cycleFrame++;
                this.tickCounter = 0;
            }
            clampFrame();
            // A pinnedFrame other than -1 pins the move index after clamping.
            if (this.pinnedFrame != -1) {
                this.cycleFrame = this.pinnedFrame;
            }
        }
        // lifeTime counts down even while effects are paused, and the end check runs again after
        // it changes.
        this.lifeTime--;
        clampFrame();
    }

    /**
     * Restarts the animation and makes the effect visible and unfinished. The kind also becomes
     * itemId, so a drop's kind is its item id or, when negative, its money amount. Speeds are
     * seeded from the state that is already set. States 3, 4, 8, 9, 10 and -1 keep their current
     * speeds.
     */
    public final void setKind(int a) {
        int nextAnim;
        this.tintFlag = 1;
        this.finished = false;
        this.visible = true;
        this.cycleFrame = 0;
        this.kind = a;
        this.itemId = a;
        switch (this.kind) {
            case -1:
                if (this.mode == 3) {
                    nextAnim = 0;
                } else {
                    nextAnim = 1;
                }
                setAnimation(nextAnim);
                break;
            default:
                setAnimation(a);
                break;
        }
        switch (this.state) {
            case (byte) 0:
            case (byte) 1:
                // Random drift speeds for the diagonal states: getRandom(7, 14) horizontally and
                // getRandom(9, 15) vertically.
                this.speedX = GameMain.getRandom(7, 14);
                this.speedY = GameMain.getRandom(9, 15);
                return;
            case (byte) 2:
                this.speedX = 5;
                this.speedY = 5;
                // Each axis direction is chosen by whether getRandom(0, 100) rolls above 50.
                if (GameMain.getRandom(0, 100) > 50) {
                    this.dirX = -1;
                } else {
                    this.dirX = 1;
                }
                if (GameMain.getRandom(0, 100) > 50) {
                    this.dirY = -1;
                    return;
                } else {
                    this.dirY = 1;
                    return;
                }
            case (byte) 5:
                this.speedY = -5;
                return;
            case (byte) 6:
                // Initial scatter for a drop: each velocity comes from getRandom(-4, 4) and can be
                // 0.
                this.velX = GameMain.getRandom(-4, 4);
                this.velY = GameMain.getRandom(-4, 4);
                return;
            default:
                return;
        }
    }

    /**
     * Preset factory. kind selects the resource, a vertical offset, the state and the animation,
     * then the effect is handed to GameCanvas.addElement. Any kind outside 1..9 creates nothing.
     */
    public static void frameBounds(int kind, int x, int y) {
        Effect effect;
        switch (kind) {
            // Cases 1 to 3 share the rising state 5 and differ in animation and in start height:
            // y, y - 20 and y - 50.
            case 1:
                effect = new Effect("/cz");
                effect.posX2 = x;
                effect.posY2 = y;
                effect.state = (byte) 5;
                effect.setKind(1);
                effect.blendMode = 1;
                GameCanvas.addElement(effect);
                return;
            case 2:
                effect = new Effect("/cz");
                effect.posX2 = x;
                effect.posY2 = y - 20;
                effect.state = (byte) 5;
                effect.setKind(2);
                effect.blendMode = 1;
                GameCanvas.addElement(effect);
                return;
            case 3:
                effect = new Effect("/cz");
                effect.posX2 = x;
                effect.posY2 = y - 50;
                effect.state = (byte) 5;
                effect.setKind(0);
                effect.blendMode = 1;
                GameCanvas.addElement(effect);
                return;
            case 4:
                effect = new Effect("/sji");
                effect.posX2 = x;
                effect.posY2 = y;
                effect.setKind(16);
                effect.blendMode = 1;
                GameCanvas.addElement(effect);
                return;
            // State 2 starts the zigzag, which turns into a homing orb that the player collects.
            case 5:
                effect = new Effect("/lizi");
                effect.posX2 = x;
                effect.posY2 = y;
                effect.state = (byte) 2;
                effect.setKind(0);
                GameCanvas.addElement(effect);
                return;
            // Presets 4 and 6 to 9 leave the state at -1, so they stay in place, hold their last
            // frame and finish through passesLeft.
            case 6:
                effect = new Effect("/sji");
                effect.posX2 = x;
                effect.posY2 = y;
                effect.mode = 0;
                effect.setKind(-1);
                GameCanvas.addElement(effect);
                return;
            case 7:
                effect = new Effect("/sji");
                effect.posX2 = x;
                effect.posY2 = y;
                effect.mode = 0;
                effect.setKind(0);
                effect.blendMode = 1;
                GameCanvas.addElement(effect);
                return;
            case 8:
                effect = new Effect("/lizi");
                effect.posX2 = x;
                effect.posY2 = y - 5;
                effect.setKind(3);
                effect.blendMode = 1;
                GameCanvas.addElement(effect);
                return;
            case 9:
                effect = new Effect("/lizi");
                effect.posX2 = x;
                effect.posY2 = y;
                effect.blendMode = 1;
                effect.setKind(1);
                GameCanvas.addElement(effect);
                return;
            default:
                return;
        }
    }
}
