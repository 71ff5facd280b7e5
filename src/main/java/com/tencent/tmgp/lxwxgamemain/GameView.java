/*
 * A full-screen surface that runs the game loop on its own thread. Each frame renders the game
 * into a fixed 480×320 buffer, scales the buffer to the surface, then calls GameMain.sendRun. The
 * engine and shared canvas are created on the first drawn frame, and key and touch input is
 * dropped until then. Touch positions are scaled back into buffer space and are ignored while
 * Config.sent is set. The thread starts in surfaceCreated and is joined in surfaceDestroyed.
 */
package com.tencent.tmgp.lxwxgamemain;

import app.game.ui.CanvasRegistry;
import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.game.Config;
import app.game.GameCanvas;
import app.game.GameBridge;

import java.util.Vector;

/*
 主页面SurfaceView 
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static GameView ins;
	/**
	 * The fixed logical size the game draws at; drawing and touch both scale between this and
	 * viewWidth/viewHeight.
	 */
	public static int gameWidth = 480;
	public static int gameHeight = 320;
	public static int viewWidth;
	public static int viewHeight;
	public static int pointDOWN = 0;
	public static int pointUP = 0;

	// 游戏帧
	static final long FRAME_MILLIS = 60L;

	public static int fontSize = 16;

	public static Context context;
	public static GraphicsCanvas offg;
	public static Image buffImg;
	SurfaceHolder sfh;
	/**
	 * volatile so the loop thread sees surfaceDestroyed clear it from the UI thread.
	 */
	public static volatile boolean isRun = false;
	public static Thread thread;
	public static int gameRunTime = 0;
	public static Paint paint;
	GameBridge engine;
	GraphicsCanvas graphics;
	boolean touchFlag1 = false;
	boolean touchFlag2 = false;
	Vector plist = new Vector();

	public static Vector tv = new Vector();

	public GameView(Context context) {
		super(context);
		ins = this;
		GameView.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);

		// 获得焦点
		setFocusable(true);

		// SurfaceView的状态回调
		sfh = getHolder();
		sfh.addCallback(this);
		// Started only in surfaceCreated, guarded by isRun; surfaceDestroyed stops it and leaves a
		// new one, since a Thread cannot be started twice.
		thread = new Thread(this);
	}

	/* 绘图 */

	private void doDraw(Canvas canvas) {
		boolean isinit = false;
		// offg is static, so engine setup runs only on the frame that first creates it, once per
		// process rather than once per view instance.
		if (offg == null) {
			offg = new GraphicsCanvas(canvas);
			isinit = true;
		}

		// 开始游戏
		if (isinit) {
			engine = new GameBridge();
			if (GameBridge.canvas == null) {
				GameBridge.canvas = new GameCanvas();
			}
			if (GameBridge.dispatcher == null) {
				GameBridge.dispatcher = CanvasRegistry.forCanvas(engine);
				CanvasRegistry.clear();
			}
		}

		if (graphics == null) {
			buffImg = Image.create(gameWidth, gameHeight); // 创建游戏屏幕大小的缓冲图像
			graphics = buffImg.getGraphics(); // 从缓冲图像取得图形对象
		}

		// paint draws the frame and run advances the game one step, both on the loop thread.
		if (engine != null) {
			GameBridge.canvas.paint(graphics);
			GameBridge.canvas.run(); // 游戏循环控制器
		}

		graphics.setColor(0xFFFFFF); // 背景颜色
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		/* 绘图至Canvas */
		Rect src = new Rect(0, 0, buffImg.getWidth(), buffImg.getHeight());
		// Example: on a 1920×1080 surface the 480×320 buffer is stretched 4× across and 3.375×
		// down, without keeping the aspect ratio.
		Rect dst = new Rect(0, 0, viewWidth, viewHeight);
		canvas.drawBitmap(buffImg.getBitmap(), src, dst, paint);

	}

	public void draw() {
		Canvas canvas = sfh.lockCanvas();
		// Any exception in doDraw is swallowed, so one bad frame doesn't end the loop; only a
		// canvas actually obtained is unlocked.
		try {
			doDraw(canvas);
		} catch (Exception e) {

		} finally {
			if (canvas != null)
				sfh.unlockCanvasAndPost(canvas);
		}
	}

	/* 键盘事件 */

	public void keyPressed(int keyCode) {
		System.out.println("按=====" + keyCode);

		if (engine != null)
			GameBridge.canvas.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		System.out.println("松=====" + keyCode);
		if (engine != null)
			GameBridge.canvas.keyReleased(keyCode);
	}

	/* 触摸事件 */

	// 控制按键
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();

		// While Config.sent is true, touches are returned unhandled; GameMain.sendRun clears it
		// when its countdown ends.
		if (!Config.sent) {
			// In state 29 a touch only calls showNotify and is reported unhandled.
			if (GameCanvas.state == 29) {
				GameBridge.canvas.showNotify();
				return false;
			}
			int sx = (int) event.getX();
			int sy = (int) event.getY(); // 获取屏幕点击位置
			// Only the first pointer's position is read.
			int pointerCount = 1;

			// 把屏幕坐标，转换为虚拟坐标
			sx = (sx * gameWidth) / viewWidth;
			sy = (sy * gameHeight) / viewHeight;

			for (int i = 0; i < pointerCount; i++) {
				/* 确认动作 */
				switch (act) {
				case MotionEvent.ACTION_DOWN: // 按下
					pointerPressed(sx, sy, act, i);
					break;
				case MotionEvent.ACTION_UP: // 弹起
					pointerPressed(sx, sy, act, i);
					break;
				case MotionEvent.ACTION_MOVE: // 滑动
					pointerPressed(sx, sy, act, i);
					break;
				}
			}
			return true;
		}
		return false;
	}

	/* 按下 */
	public void pointerPressed(int x, int y, int type, int i) {
		if (engine == null)
			return;
		switch (type) {
		case MotionEvent.ACTION_DOWN: // 按下
			GameBridge.canvas.pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_UP: // 弹起
			GameBridge.canvas.pointerReleased(x, y);
			break;
		case MotionEvent.ACTION_MOVE: // 滑动
			// A drag moves the viewport to the scaled finger position instead of sending a drag
			// event.
			GameCanvas.setViewport(x, y);
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("状态改变");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("启动View");
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		if (!isRun) {
			isRun = true;
			thread.start(); // 线程启动
			System.out.println("启动主线程");
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("销毁View");
		if (GameBridge.canvas != null && gameRunTime > 10)
			GameBridge.canvas.hideNotify();
		isRun = false;
		try {
			// Joining waits for the current frame to finish, so no draw touches the surface after
			// it is gone.
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = new Thread(this);
	}

	/* 主线程 */
	@Override
	public void run() {
		while (isRun) {
			long startTime = System.currentTimeMillis();

			gameRunTime++;
			// After the wrap, the gameRunTime > 10 checks are false again for the next ten frames.
			if (gameRunTime > 999999)
				gameRunTime = 0;

			draw(); // 绘图

			// 延迟时间
			while ((System.currentTimeMillis() - startTime) < FRAME_MILLIS) {
				Thread.yield();
			}

			GameMain.sendRun();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		System.out.println("焦点改变时!!");

		if (GameBridge.canvas != null && gameRunTime > 10)
			GameBridge.canvas.hideNotify();
	}

}
