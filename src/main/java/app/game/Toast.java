/*
 * Holds a static queue of on-screen notices. enqueue appends a notice, or empties the queue when
 * the notice's timer is -2. draw paints only the head notice on every call, at 70 percent of the
 * screen height, counts its timer down and removes it when the timer reaches zero. removeByKey
 * removes the head early if its key code matches. showMessage queues a notice with a 20-tick timer
 * and key -1, which leaves keyCode at 0.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

/**
 * Queue of banners. Only the head is drawn, ticked and dismissable.
 */
public final class Toast {
	public static Vector queue = new Vector();
	StyledText text;
	/**
	 * Decremented once per draw call, so a value of 20 removes the notice on the twentieth draw.
	 */
	int timer;
	// key code that dismisses this notice
	int keyCode;

	public Toast(final String s, final int duration, final int key) {
		super();
		this.text = new StyledText(s);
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
		if (Toast.queue.size() > 0
				&& ((Toast) Toast.queue.elementAt(0)).keyCode == key) {
			Toast.queue.removeElementAt(0);
		}
	}

	public static void draw(final GraphicsCanvas g) {
		if (Toast.queue.size() > 0) {
			final Toast notice = (Toast) Toast.queue
					.elementAt(0);
			final int top = GameCanvas.percentOf(GameCanvas.screenHeight, 70);
			GameCanvas.drawPanel(g, -4, top - 2, GameCanvas.screenWidth + 8, GameCanvas.fontHeight * 2);
			// The text is centred horizontally; for example, screen width 240 and line width 100
			// give x = 70.
			notice.text.draw(g, (GameCanvas.screenWidth - notice.text.maxLineWidth) / 2, top
					+ GameCanvas.fontHeight / 2);
			if (notice.timer != -1) {
				--notice.timer;
			}
			if (notice.timer == 0) {
				Toast.queue.removeElementAt(0);
			}
		}
	}

	public static void enqueue(final Toast notice) {
		if (notice != null) {
			// a timer of -2 clears the queue instead of adding
			if (notice.timer == -2) {
				Toast.queue.removeAllElements();
			} else {
				Toast.queue.addElement(notice);
			}
		}
	}

	public static void showMessage(final String s) {
		enqueue(new Toast(s, 20, -1));
	}
}
