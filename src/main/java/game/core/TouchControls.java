package game.core;

import platform.api.graphics.Graphics;

/**
 * Turns touches on the panel into key presses and held-direction flags on Game.
 */
public final class TouchControls {
	public static Animation panel;
	public static int timer;
	public static int previousIndex = -99;
	public static int eventId = -1;

	// index of the touched part in the given panel action, or -1
	private static int hit(final int x, final int y, final int action) {
		int result = -1;
		if (action == 0) {
			if (!isInField() || TouchControls.panel == null) {
				return -1;
			}
			result = -1;
			for (int i = 0; i < TouchControls.panel.actions[action].parts.size(); ++i) {
				final FramePart part = (FramePart) TouchControls.panel.actions[action].parts
						.elementAt(i);
				// The touch counts as a 10×10 box. When it overlaps several parts, the last one in
				// list order wins.
				if (Utils.rectsOverlap(x - 5, y
						- 5, 10, 10, part.bounds.x + TouchControls.panel.x, part.bounds.y + TouchControls.panel.y,
						part.bounds.width, part.bounds.height)) {
					if (i == 5 && Dialog.active.size() != 0) {
						continue;
					}
					result = i;
				}
			}
		} else {
			if (TouchControls.panel == null) {
				return -1;
			}
			result = -1;
			for (int j = 0; j < TouchControls.panel.actions[action].parts.size(); ++j) {
				final FramePart part = (FramePart) TouchControls.panel.actions[action].parts
						.elementAt(j);
				if (Utils.rectsOverlap(x - 5, y
						- 5, 10, 10, part.bounds.x + TouchControls.panel.x, part.bounds.y + TouchControls.panel.y,
						part.bounds.width, part.bounds.height)) {
					result = j;
				}
			}
		}
		return result;
	}

	public static void init() {
		// The panel is centred on the screen.
		TouchControls.panel = new Animation("/touchui.act", (byte) 0);
		TouchControls.panel.x = Game.screenWidth / 2;
		TouchControls.panel.y = Game.screenHeight / 2;
	}

	public static void onPress(final int x, final int y) {
		final int touched = hit(x, y, 0);
		TouchControls.eventId = touched;
		clearDirections();
		// Parts 7 to 10 are diagonals and send two keys each. Parts 5 and 6 send codes 6 and 7,
		// the same codes Notice uses for keys 10 and 11.
		switch (touched) {
		case 0: {
			Game.canvas.keyPressed(50);
			break;
		}
		case 1: {
			Game.canvas.keyPressed(56);
			break;
		}
		case 2: {
			Game.canvas.keyPressed(52);
			break;
		}
		case 3: {
			Game.canvas.keyPressed(54);
			break;
		}
		case 4: {
			Game.canvas.keyPressed(53);
			break;
		}
		case 5: {
			Game.canvas.keyPressed(6);
			break;
		}
		case 6: {
			Game.canvas.keyPressed(7);
			break;
		}
		case 7: {
			Game.canvas.keyPressed(52);
			Game.canvas.keyPressed(50);
			break;
		}
		case 8: {
			Game.canvas.keyPressed(54);
			Game.canvas.keyPressed(50);
			break;
		}
		case 9: {
			Game.canvas.keyPressed(54);
			Game.canvas.keyPressed(56);
			break;
		}
		case 10: {
			Game.canvas.keyPressed(52);
			Game.canvas.keyPressed(56);
			break;
		}
		case 11: {
			Game.canvas.keyPressed(48);
			break;
		}
		default:
			break;
		}
		// Any press in state 29 returns to previousState.
		if (Game.state == 29) {
			Game.state = (byte) Game.previousState;
			if (Game.screen != null) {
				Game.screen.refresh();
			}
		}
	}

	public static void draw(final Graphics g) {
		if (TouchControls.panel != null) {
			final int x = TouchControls.panel.x;
			final int y = TouchControls.panel.y;
			// The panel is drawn in state 2, while an active dialog exists, or when exactly two
			// dialogs are open.
			if (Dialog.active.size() >= 0 && Game.state == 2 && Game.state != 1
					|| Game.activeDialog != null
					|| Dialog.active.size() == 2) {
				TouchControls.panel.drawAction(g, x, y, 0);
				if (TouchControls.eventId != -1) {
					// Parts 0 to 3 highlight with actions 4 to 7, and parts 7 to 10 with actions 8
					// to 11.
					if (TouchControls.eventId >= 0 && TouchControls.eventId <= 3) {
						TouchControls.panel.drawAction(g, x, y, TouchControls.eventId + 4);
					}
					if (TouchControls.eventId >= 7 && TouchControls.eventId <= 10) {
						TouchControls.panel.drawAction(g, x, y, TouchControls.eventId + 1);
					}
				}
				if (Dialog.active.size() == 0 && Game.state == 2) {
					TouchControls.panel.drawAction(g, x, y, 1);
				}
				if (Game.fireHeld) {
					TouchControls.panel.drawAction(g, x, y, 3);
				}
				if ((Dialog.active.size() > 0 && Game.state == 2)
						|| (Game.state == 1 && Dialog.active.size() == 2)) {
					TouchControls.panel.drawAction(g, x, y, 2);
				}
			}
			// timer is set to 3 on release, so the highlight clears three draws later.
			if (TouchControls.timer > 0 && --TouchControls.timer == 0) {
				TouchControls.eventId = -1;
			}
		}
	}

	private static void clearDirections() {
		Game.rightHeld = false;
		Game.leftHeld = false;
		Game.downHeld = false;
		Game.upHeld = false;
	}

	public static void onMove(final int x, final int y) {
		final int touched = hit(x, y, 0);
		TouchControls.eventId = touched;
		// Movement flags are set only when no dialog, menu, script or block is pending.
		if (Game.activeDialog == null && Game.canvas.dialogs.size() <= 0
				&& !Game.canvas.busy && !Game.inputBlocked
				&& Game.canvas.gameMenu == null && Game.blockTimer <= 0
				&& ScriptQueue.items.size() <= 0) {
			clearDirections();
			switch (touched) {
			case 0: {
				Game.upHeld = true;
				break;
			}
			case 1: {
				Game.downHeld = true;
				break;
			}
			case 2: {
				Game.leftHeld = true;
				break;
			}
			case 3: {
				Game.rightHeld = true;
				break;
			}
			case 4: {
				Game.fireHeld = true;
				break;
			}
			case 7: {
				Game.upHeld = true;
				Game.leftHeld = true;
				break;
			}
			case 8: {
				Game.upHeld = true;
				Game.rightHeld = true;
				break;
			}
			case 9: {
				Game.downHeld = true;
				Game.rightHeld = true;
				break;
			}
			case 10: {
				Game.downHeld = true;
				Game.leftHeld = true;
				break;
			}
			default:
				break;
			}
		}
	}

	public static void onRelease(final int x, final int y) {
		TouchControls.timer = 3;
		// Release is tested against action 4. Part i picks menu choice i + 1, and only 1 to 7 are
		// taken. Tapping the choice already selected confirms it.
		final int hit = hit(x, y, 4);
		if (Game.state == 1 && Game.canvas.activeMenu != null
				&& Game.canvas.activeMenu.content != null
				&& Dialog.active.size() <= 1 && hit != -1) {
			final int choice = hit + 1;
			if (Dialog.active.size() > 0) {
				final Dialog dialog = (Dialog) Dialog.active.elementAt(0);
				if (choice == dialog.menu.selected) {
					dialog.menu.confirm(5);
				} else if (choice > 0 && choice <= 7) {
					dialog.menu.select(choice);
					dialog.menu.selected = choice;
				}
			}
		}
		if ((Game.player == null || Game.player.idle) && isInField()) {
			final Widget widget = WidgetManager.find(9997);
			if (widget != null) {
				widget.canRepeat = 0;
				int slot = -1;
				for (int i = 0; i < widget.actions[8].parts.size(); ++i) {
					final FramePart part = (FramePart) widget.actions[8].parts
							.elementAt(i);
					// Shortcut parts use a 50×50 touch box and the first match wins. Parts 0 to 5
					// fire positions on the current page; part 6 triggers the widget.
					if (Utils.rectsOverlap(widget.x + part.bounds.x, widget.y
							+ part.bounds.y, part.bounds.width, part.bounds.height, x
							- 25, y - 25, 50, 50)) {
						slot = i;
						break;
					}
				}
				if (slot >= 0 && slot <= 5) {
					ShortcutBar.activate(slot);
				} else if (slot == 6) {
					widget.trigger(1);
				}
			}
		}
		// Every key is released whatever was pressed, so no key stays held after a touch ends.
		Game.canvas.keyReleased(50);
		Game.canvas.keyReleased(56);
		Game.canvas.keyReleased(52);
		Game.canvas.keyReleased(54);
		Game.canvas.keyReleased(48);
		Game.canvas.keyReleased(53);
		clearDirections();
		Game.fireHeld = false;
		Game.touchActive = false;
	}

	private static boolean isInField() {
		return Overlay.stack.size() == 0
				&& Dialog.active.size() == 0 && Game.state == 2;
	}
}
