/*
 * Keeps a static list of rectangles, each with a type in index and a label naming a script.
 * updateTypes checks the zones of one or two types: the entry branch loads "/label.ms" when the
 * player's foot box enters a shrunk zone and re-arms when it leaves, while the other branch
 * executes scriptDir + "/label.ms" on every call. Type 0 zones neither fire nor draw while enemies
 * remain. draw animates the effect sprite at the centre of type 0 and 1 zones, and nearestExit
 * picks a type 0 zone as a target point.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

public final class TriggerZone {
	/**
	 * When null, draw skips every zone.
	 */
	static Sprite effect;
	static Vector zones = new Vector();
	/**
	 * Animation counter that draw advances only when it paints this zone.
	 */
	int frame;
	/**
	 * Set on entry so a visit fires at most once; cleared when the player leaves.
	 */
	boolean inside;
	// 0 and 1 react to the player walking in, 2 and 3 run their script on update
	int index;
	int x;
	int y;
	int width;
	int height;
	String label;

	public TriggerZone() {
		super();
	}

	public TriggerZone(final int index, final int x, final int y, final int width,
			final int height, final String label) {
		super();
		this.index = index;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.label = label;
	}

	public static void clear() {
		zones.removeAllElements();
	}

	public static void updateType(final int type) {
		updateTypes(type, type);
	}

	public static void updateTypes(final int type, final int otherType) {
		for (int i = 0; i < zones.size(); ++i) {
			final TriggerZone zone = (TriggerZone) zones.elementAt(i);
			if (zone.index == type || zone.index == otherType) {
				final int playerX = GameCanvas.player.screenX();
				final int playerY = GameCanvas.player.screenY();
				// The branch follows the first argument, not the zone's index, so updateTypes(0,
				// 2) sends type 2 zones through the entry branch too.
				switch (type) {
				case 0:
				case 1: {
					if (zone.index == 0 && GameCanvas.enemyCount > 0) {
						break;
					}
					// The zone is shrunk by 3 on each side and 6 top and bottom, then tested
					// against a 14 by 8 box around the player; e.g. a 40 by 30 zone at (100, 50)
					// with camera (0, 0) tests the rectangle (103, 56, 34, 18).
					if (!zone.inside
							&& ImageEffects.rectsOverlap(GameCanvas.cameraX + zone.x + 3, GameCanvas.cameraY + zone.y + 6,
									zone.width - 6, zone.height - 12, playerX - 7, playerY - 4,
									14, 8)) {
						zone.inside = true;
						// inside is already set, so if the queue is busy, the state is not 2 or
						// the player is not idle, this visit loads nothing and the zone fires
						// again only after leaving and re-entering.
						if (GameCanvas.eventQueue != null && GameCanvas.eventQueue.size() == 0
								&& GameCanvas.state == 2
								&& GameCanvas.player.stateIndexLimit == 0
								&& (GameCanvas.player.actionState == 0 || GameCanvas.player.actionState == 1)) {
							GameCanvas.loadScript("/" + zone.label + ".ms");
							// Breaking here skips the exit test on the call that loaded the
							// script.
							break;
						}
					}
					if (zone.inside
							&& !ImageEffects.rectsOverlap(GameCanvas.cameraX + zone.x + 3, GameCanvas.cameraY + zone.y + 6,
									zone.width - 6, zone.height - 12, playerX - 7, playerY - 4, 14, 8)) {
						zone.inside = false;
					}
					break;
				}
				case 2:
				case 3: {
					GameCanvas.execScript(GameCanvas.scriptDir + "/" + zone.label + ".ms");
					break;
				}
				default:
					break;
				}
			}
		}
	}

	public static void draw(final GraphicsCanvas g, final int offsetX, final int offsetY) {
		for (int i = 0; i < zones.size(); ++i) {
			final TriggerZone zone = (TriggerZone) zones.elementAt(i);
			switch (zone.index) {
			case 0:
			case 1: {
				if (zone.index == 0 && GameCanvas.enemyCount > 0 || effect == null) {
					break;
				}
				// Drawn at the zone centre shifted by the given offset.
				effect.drawAnimationAt(g, zone.x + offsetX + zone.width / 2, zone.y
						+ offsetY + zone.height / 2, GameCanvas.animFrame,
						zone.frame++);
				break;
			}
			default:
				break;
			}
		}
	}

	public static void add(final TriggerZone zone) {
		zones.addElement(zone);
	}

	public static int countAutoZones() {
		int count = 0;
		for (int i = 0; i < zones.size(); ++i) {
			// Counts only type 3 zones.
			if (((TriggerZone) zones.elementAt(i)).index == 3) {
				count++;
			}
		}
		return count;
	}

	// centre of the type 0 zone horizontally closest to the player, or null if none
	public static Point nearestExit() {
		int targetY = 0;
		int targetX = 0;
		int best = 99999;
		for (int i = 0; i < zones.size(); ++i) {
			final TriggerZone zone = (TriggerZone) zones.elementAt(i);
			// Distance compares the zone's left edge with player.posX, while the returned point is
			// the zone centre shifted by the camera.
			final int distance = GameCanvas.abs(zone.x - GameCanvas.player.posX);
			// Strict < keeps the earlier zone on ties, and 99999 marks none found; e.g. a zone at
			// (200, 60) sized 40 by 20 with camera (10, 5) yields (230, 75).
			if (distance < best && zone.index == 0) {
				final int centerX = zone.x + zone.width / 2;
				targetX = GameCanvas.cameraX + centerX;
				final int top = zone.y;
				final int centerY = zone.height / 2 + top;
				targetY = GameCanvas.cameraY + centerY;
				best = distance;
			}
		}
		return best == 99999 ? null : new Point(targetX, targetY);
	}
}
