package game.core;

import platform.api.graphics.Graphics;

import java.util.Vector;

/**
 * Queue of banners. Only the head is drawn, ticked and dismissable.
 */
public final class Notice {
	public static Vector queue = new Vector();
	RichText text;
	int timer;
	// key code that dismisses this notice
	int keyCode;

	public Notice(final String s, final int duration, final int key) {
		super();
		this.text = new RichText(s);
		// Duration 0 becomes -1, which never counts down, so such a notice stays until
		// removeByKey.
		this.timer = ((duration == 0) ? -1 : duration);
		// Keys 0–9 map to codes 48–57, the char codes of '0' to '9'. 10 and 11 map to 6 and 7. Any
		// other key leaves keyCode 0.
		switch (key) {
		case 0: {
			this.keyCode = 48;
			break;
		}
		case 1: {
			this.keyCode = 49;
			break;
		}
		case 2: {
			this.keyCode = 50;
			break;
		}
		case 3: {
			this.keyCode = 51;
			break;
		}
		case 4: {
			this.keyCode = 52;
			break;
		}
		case 5: {
			this.keyCode = 53;
			break;
		}
		case 6: {
			this.keyCode = 54;
			break;
		}
		case 7: {
			this.keyCode = 55;
			break;
		}
		case 8: {
			this.keyCode = 56;
			break;
		}
		case 9: {
			this.keyCode = 57;
			break;
		}
		case 10: {
			this.keyCode = 6;
			break;
		}
		case 11: {
			this.keyCode = 7;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Only the head notice can be dismissed, and only by its own key.
	 */
	public static void removeByKey(final int key) {
		if (Notice.queue.size() > 0
				&& ((Notice) Notice.queue.elementAt(0)).keyCode == key) {
			Notice.queue.removeElementAt(0);
		}
	}

	public static void draw(final Graphics g) {
		if (Notice.queue.size() > 0) {
			final Notice notice = (Notice) Notice.queue
					.elementAt(0);
			final int top = Game.scale(Game.screenHeight, 70);
			Game.drawPanel(g, -4, top - 2, Game.screenWidth + 8, Game.fontHeight * 2);
			notice.text.draw(g, (Game.screenWidth - notice.text.width) / 2, top
					+ Game.fontHeight / 2);
			if (notice.timer != -1) {
				--notice.timer;
			}
			if (notice.timer == 0) {
				Notice.queue.removeElementAt(0);
			}
		}
	}

	public static void push(final Notice notice) {
		if (notice != null) {
			// a timer of -2 clears the queue instead of adding
			if (notice.timer == -2) {
				Notice.queue.removeAllElements();
			} else {
				Notice.queue.addElement(notice);
			}
		}
	}

	public static void showMessage(final String s) {
		push(new Notice(s, 20, -1));
	}
}
