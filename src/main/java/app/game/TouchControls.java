/*
 * Tests touch points against the parts of a panel sprite that init loads and centres on screen,
 * then drives the game canvas from the part found. onPress sends one or two key codes, onMove sets
 * held-direction flags only while nothing else owns input, and onRelease handles menu entries and
 * quick slots before releasing keys and clearing flags. Press and move store the touched part in
 * eventId; draw paints highlights for it and clears it once the countdown that onRelease starts
 * reaches zero. Until init runs, panel is null and hit returns -1, so no touch does anything
 * through it.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

/**
 * Turns touches on the panel into key presses and held-direction flags on GameCanvas.
 */
public final class TouchControls {
	public static Sprite panel;
	/**
	 * Counts draw calls after a release; draw clears eventId when this drops from 1 to 0.
	 */
	public static int timer;
	public static int previousIndex = -99;
	/**
	 * Part index from the last press or move, -1 for none; draw highlights only parts 0 to 3 and 7
	 * to 10.
	 */
	public static int eventId = -1;

	// index of the touched part in the given panel action, or -1
	private static int hit(final int x, final int y, final int action) {
		int result = -1;
		// Action 0 is the main pad and answers only in the field (see isInField).
		if (action == 0) {
			if (!isInField() || TouchControls.panel == null) {
				return -1;
			}
			result = -1;
			for (int i = 0; i < TouchControls.panel.groups[action].widgets.size(); ++i) {
				final ActionBuilder part = (ActionBuilder) TouchControls.panel.groups[action].widgets
						.elementAt(i);
				// The touch is a 10 by 10 square centred on the point, tested against each part
				// offset by the panel position; the loop does not stop, so the highest overlapping
				// index wins.
				if (ImageEffects.rectsOverlap(x - 5, y
						- 5, 10, 10, part.items.x + TouchControls.panel.posX, part.items.y + TouchControls.panel.posY,
						part.items.width, part.items.height)) {
					// Part 5 is ignored while any menu view is open.
					if (i == 5 && MenuView.views.size() != 0) {
						continue;
					}
					result = i;
				}
			}
		} else {
			// Other actions, such as 4 from onRelease, are tested in any game state.
			if (TouchControls.panel == null) {
				return -1;
			}
			result = -1;
			for (int j = 0; j < TouchControls.panel.groups[action].widgets.size(); ++j) {
				final ActionBuilder part = (ActionBuilder) TouchControls.panel.groups[action].widgets
						.elementAt(j);
				if (ImageEffects.rectsOverlap(x - 5, y
						- 5, 10, 10, part.items.x + TouchControls.panel.posX, part.items.y + TouchControls.panel.posY,
						part.items.width, part.items.height)) {
					result = j;
				}
			}
		}
		return result;
	}

	public static void init() {
		TouchControls.panel = new Sprite("/touchui.act", (byte) 0);
		// Part rectangles are relative to this centre point.
		TouchControls.panel.posX = GameCanvas.screenWidth / 2;
		TouchControls.panel.posY = GameCanvas.screenHeight / 2;
	}

	public static void onPress(final int x, final int y) {
		final int touched = hit(x, y, 0);
		TouchControls.eventId = touched;
		// Clears movement left by an earlier move so a press starts from no held direction.
		clearDirections();
		// Parts 0 to 3 send 50, 56, 52, 54 (character codes of 2, 8, 4, 6), part 4 sends 53, part
		// 11 sends 48, and 7 to 10 send two codes each, e.g. part 8 sends 54 then 50.
		switch (touched) {
		case 0: {
			GameBridge.canvas.keyPressed(50);
			break;
		}
		case 1: {
			GameBridge.canvas.keyPressed(56);
			break;
		}
		case 2: {
			GameBridge.canvas.keyPressed(52);
			break;
		}
		case 3: {
			GameBridge.canvas.keyPressed(54);
			break;
		}
		case 4: {
			GameBridge.canvas.keyPressed(53);
			break;
		}
		case 5: {
			GameBridge.canvas.keyPressed(6);
			break;
		}
		case 6: {
			GameBridge.canvas.keyPressed(7);
			break;
		}
		case 7: {
			GameBridge.canvas.keyPressed(52);
			GameBridge.canvas.keyPressed(50);
			break;
		}
		case 8: {
			GameBridge.canvas.keyPressed(54);
			GameBridge.canvas.keyPressed(50);
			break;
		}
		case 9: {
			GameBridge.canvas.keyPressed(54);
			GameBridge.canvas.keyPressed(56);
			break;
		}
		case 10: {
			GameBridge.canvas.keyPressed(52);
			GameBridge.canvas.keyPressed(56);
			break;
		}
		case 11: {
			GameBridge.canvas.keyPressed(48);
			break;
		}
		default:
			break;
		}
		// Any press leaves state 29 by restoring previousState; menus are refreshed only when a
		// screen exists.
		if (GameCanvas.state == 29) {
			GameCanvas.state = (byte) GameCanvas.previousState;
			if (GameCanvas.screen != null) {
				MenuView.refreshAll();
			}
		}
	}

	public static void draw(final GraphicsCanvas g) {
		if (TouchControls.panel != null) {
			final int x = TouchControls.panel.posX;
			final int y = TouchControls.panel.posY;
			// The panel shows in state 2, while activeDialog is set, or when exactly two menu
			// views are open.
			if (MenuView.views.size() >= 0 && GameCanvas.state == 2 && GameCanvas.state != 1
					|| GameCanvas.activeDialog != null
					|| MenuView.views.size() == 2) {
				TouchControls.panel.drawFrameAt(g, x, y, 0, TouchControls.panel.images, 0);
				if (TouchControls.eventId != -1) {
					// Highlight frames follow the base frames: parts 0 to 3 use frames 4 to 7 and
					// parts 7 to 10 use frames 8 to 11, e.g. eventId 9 draws frame 10.
					if (TouchControls.eventId >= 0 && TouchControls.eventId <= 3) {
						TouchControls.panel.drawFrameAt(g, x, y, TouchControls.eventId + 4, TouchControls.panel.images, 0);
					}
					if (TouchControls.eventId >= 7 && TouchControls.eventId <= 10) {
						TouchControls.panel.drawFrameAt(g, x, y, TouchControls.eventId + 1, TouchControls.panel.images, 0);
					}
				}
				if (MenuView.views.size() == 0 && GameCanvas.state == 2) {
					TouchControls.panel.drawFrameAt(g, x, y, 1, TouchControls.panel.images, 0);
				}
				if (GameCanvas.fireHeld) {
					TouchControls.panel.drawFrameAt(g, x, y, 3, TouchControls.panel.images, 0);
				}
				// Frame 1 marks the field with no menu, frame 3 a held fire part, and frame 2 open
				// menus.
				if ((MenuView.views.size() > 0 && GameCanvas.state == 2)
						|| (GameCanvas.state == 1 && MenuView.views.size() == 2)) {
					TouchControls.panel.drawFrameAt(g, x, y, 2, TouchControls.panel.images, 0);
				}
			}
			// The decrement happens only while timer is positive, so after three draws eventId
			// resets once and stays as later presses set it.
			if (TouchControls.timer > 0 && --TouchControls.timer == 0) {
				TouchControls.eventId = -1;
			}
		}
	}

	private static void clearDirections() {
		GameCanvas.rightHeld = false;
		GameCanvas.leftHeld = false;
		GameCanvas.downHeld = false;
		GameCanvas.upHeld = false;
	}

	public static void onMove(final int x, final int y) {
		final int touched = hit(x, y, 0);
		TouchControls.eventId = touched;
		// eventId is updated before this check, so the highlight follows the finger even while
		// movement is blocked by a dialog, menu, lock, block timer or queued event.
		if (GameCanvas.activeDialog == null && Dialog.stack.size() <= 0
				&& !GameCanvas.dialogActive && !GameCanvas.inputLocked
				&& MenuView.current() == null && GameCanvas.blockTimer <= 0
				&& GameCanvas.eventQueue.size() <= 0) {
			clearDirections();
			switch (touched) {
			// Same numbering as onPress; diagonals set two flags, and part 4 sets fireHeld, which
			// clearDirections leaves alone until onRelease clears it.
			case 0: {
				GameCanvas.upHeld = true;
				break;
			}
			case 1: {
				GameCanvas.downHeld = true;
				break;
			}
			case 2: {
				GameCanvas.leftHeld = true;
				break;
			}
			case 3: {
				GameCanvas.rightHeld = true;
				break;
			}
			case 4: {
				GameCanvas.fireHeld = true;
				break;
			}
			case 7: {
				GameCanvas.upHeld = true;
				GameCanvas.leftHeld = true;
				break;
			}
			case 8: {
				GameCanvas.upHeld = true;
				GameCanvas.rightHeld = true;
				break;
			}
			case 9: {
				GameCanvas.downHeld = true;
				GameCanvas.rightHeld = true;
				break;
			}
			case 10: {
				GameCanvas.downHeld = true;
				GameCanvas.leftHeld = true;
				break;
			}
			default:
				break;
			}
		}
	}

	public static void onRelease(final int x, final int y) {
		// Starts the three-draw countdown that clears the highlight.
		TouchControls.timer = 3;
		final int hit = hit(x, y, 4);
		if (GameCanvas.state == 1 && MenuView.current() != null
				&& MenuView.current().items != null
				&& MenuView.views.size() <= 1 && hit != -1) {
			// Entries are 1-based, so part 0 is entry 1; touching the entry under the cursor sends
			// key 5 to the first view, while another entry from 1 to 7 moves the cursor there.
			final int choice = hit + 1;
			if (MenuView.views.size() > 0) {
				final MenuView dialog = (MenuView) MenuView.views.elementAt(0);
				if (choice == dialog.cursorIndex) {
					dialog.onKey(5);
				} else if (choice > 0 && choice <= 7) {
					dialog.scrollTo(choice);
					dialog.cursorIndex = choice;
				}
			}
		}
		// Quick slots respond only in the field with no player or a player whose reactionState is
		// 0.
		if ((GameCanvas.player == null || GameCanvas.player.reactionState == 0) && isInField()) {
			final Unit widget = SpriteManager.findSprite(9997);
			if (widget != null) {
				widget.repeatCount = 0;
				int slot = -1;
				// Parts of action 8 on sprite 9997 are tested against a 50 by 50 square around the
				// touch, and the first overlap wins.
				for (int i = 0; i < widget.groups[8].widgets.size(); ++i) {
					final ActionBuilder part = (ActionBuilder) widget.groups[8].widgets
							.elementAt(i);
					if (ImageEffects.rectsOverlap(widget.posX + part.items.x, widget.posY
							+ part.items.y, part.items.width, part.items.height, x
							- 25, y - 25, 50, 50)) {
						slot = i;
						break;
					}
				}
				// Parts 0 to 5 activate the quick slot with that number; part 6 restarts animation
				// 1 on the widget.
				if (slot >= 0 && slot <= 5) {
					QuickSlot.activate(slot);
				} else if (slot == 6) {
					widget.resetAnimation(1);
				}
			}
		}
		// The codes 50, 56, 52, 54, 48 and 53 are released whatever was pressed, so both keys of a
		// diagonal and a press whose finger slid off its part are let go.
		GameBridge.canvas.keyReleased(50);
		GameBridge.canvas.keyReleased(56);
		GameBridge.canvas.keyReleased(52);
		GameBridge.canvas.keyReleased(54);
		GameBridge.canvas.keyReleased(48);
		GameBridge.canvas.keyReleased(53);
		clearDirections();
		GameCanvas.fireHeld = false;
		GameCanvas.touchActive = false;
	}

	/**
	 * Shared by hit action 0 and the quick slot check: state 2, empty dialog stack and no menu
	 * views.
	 */
	private static boolean isInField() {
		return Dialog.stack.size() == 0
				&& MenuView.views.size() == 0 && GameCanvas.state == 2;
	}
}
