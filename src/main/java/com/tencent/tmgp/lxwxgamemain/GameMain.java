/*
 * Hosts the game. The activity shows one static GameView, builds it or reuses it on each create,
 * sends hardware keys and option-menu items to the game canvas, and sets up the purchase SDK. A
 * purchase goes sendSMS → showmyui → mHandler → sendSMS2, which picks a name, price and pay code
 * by item number and calls purchase.order with mListener. sendOK and sendERR set sendOff and a
 * frame countdown that GameView's loop ticks down through sendRun until the Config flags are
 * reset. Other classes read the static ins, so it is set in the constructor before anything else
 * runs.
 */
package com.tencent.tmgp.lxwxgamemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.game.Unit;
import app.game.Config;
import app.game.GameCanvas;
import app.game.GameBridge;
import app.game.ImageEffects;
import app.game.GearState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import mm.purchasesdk.Purchase;

public class GameMain extends Activity implements View.OnClickListener {

	/**
	 * Static, so a recreated activity reuses the same view and its running game; onCreate detaches
	 * it from the old parent before attaching it again.
	 */
	public static GameView gv;
	public static int runDevice = 1;
	public static final int DEV_J2ME = 0;
	public static final int DEV_ANDROID = 1;
	public static final int ITEM0 = 1;
	public static GameMain ins;
	String appkey = "YOUR_APPKEY";
	String secretKey = "YOUR_SECRET_KEY";
	public String reLifeFeeName = "reLife";
	public String productName = "";
	public String sendTxt = "";
	public String price = "";

	public static Purchase purchase;

	private ProgressDialog mProgressDialog;
	private Button queryButton;
	private Button billButton;
	private Button billNextButton;
	private Button cleanButton;

	/**
	 * State shared with the frame loop: sendTime counts the frames left, and sendOff holds whether
	 * the last send succeeded.
	 */
	public static boolean smsStop = false;
	public static boolean sendOff = false;
	public static int sendTime = 0;

	private final String TAG = "Demo";

	private IAPListener mListener;
	private ProgressDialog dialog = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			sendSMS2(msg.what); // 调用发送短信的方法

		}
	};

	/**
	 * Ignores unit and gear. When music is on it picks a random index from 1 to 4, which
	 * GameSound.playSound turns into pool ids 2 to 5.
	 */
	public static void playSound(Unit unit, GearState gear) {

		if (GameCanvas.musicOn) {
			GameSound.playSound(GameMain.getRandom(1, 5));
		}
	}

	static Random rnd = new Random();

	/**
	 * 获取随机数
	 * 
	 * @param a
	 *            最小数（大于等于）
	 * @param b
	 *            最大数（不等于）
	 * @return
	 */
	public static int getRandom(int a, int b) {
		// Returns a value in [a, b). Example getRandom(1, 5): nextInt() % 4 lies in -3..3, its
		// absolute value in 0..3, so the result is 1 to 4. A b of zero or equal to a returns a
		// without drawing, which also avoids a modulo by zero.
		if (b == 0)
			return a;
		if (b - a == 0)
			return a;
		return a + Math.abs(rnd.nextInt() % (b - a));
	}

	/**
	 * 装载资源
	 */
	public static InputStream loadRes(String url) {
		// Returns null when the asset can't be opened, so callers must check. The caller owns the
		// stream, and ins must already be set.
		InputStream dataIns = null;
		try {
			dataIns = ins.getResources().getAssets().open(url);
		} catch (IOException e) {
			System.out.println("NO FILE=" + url);
		}
		return dataIns;
	}

	/**
	 * 初始化变量
	 */
	public GameMain() {
		// Publishing the instance here lets static helpers such as loadRes and GameSound.initSound
		// reach resources.
		ins = GameMain.this;
	}

	/* 创建游戏视图组件 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		// requestWindowFeature must be called before setContentView, so the title bar is removed
		// before the view is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		// A view can have only one parent, so a reused view still held by the previous window is
		// removed first.
		if (gv == null)
			gv = new GameView(this);
		else if (gv.getParent() != null) // still in the activity before a recreation
			((ViewGroup) gv.getParent()).removeView(gv);
		// A reused view was built with an earlier activity, so the shared context is pointed at
		// this one; exitMenu builds its dialog from it.
		GameView.context = this;
		setContentView(gv);
		initSMS();
	}

	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * PAYCODE is the preference key, and LEASE_PAYCODE is returned when no code is stored.
	 */
	private static final String PAYCODE = "Paycode";
	private static final String LEASE_PAYCODE = "00000000000";
	private static String mPaycode;

	/**
	 * Must run before any sendSMS2, because it creates mListener and the purchase instance that
	 * order uses. Failures in setAppInfo or init are only printed, so the game still starts.
	 */
	public void initSMS() {
		IAPHandler iapHandler = new IAPHandler(this);

		// sendSMS2 overwrites this for every item number from 1 to 11, so the stored code is kept
		// only for other numbers.
		mPaycode = readPaycode();

		mListener = new IAPListener(this, iapHandler);

		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchase.init(ins, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// =========系统按键======================
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		gv.keyReleased(keyCode);
		return super.onKeyUp(keyCode, event);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips super.onKeyDown and opens the exit dialog instead of reaching the game. Its
		// release still goes to gv.keyReleased through onKeyUp.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			exitMenu(); // 应用程序退出内部实现的方法
		}
			return false;

		default:

			gv.keyPressed(keyCode);
			return super.onKeyDown(keyCode, event);
		}

	}

	// =========菜单事件======================
	private static final int MENU_DEBUG = Menu.FIRST;
	/**
	 * Ids run consecutively from Menu.FIRST, so onCreateOptionsMenu can assign MENU_DEBUG + i in
	 * the order of its word list.
	 */
	private static final int MENU_STAR_KEY = Menu.FIRST + 1;
	private static final int MENU_MUSIC = Menu.FIRST + 2;
	private static final int MENU_LEFT_SOFT_KEY = Menu.FIRST + 3;
	private static final int MENU_RIGHT_SOFT_KEY = Menu.FIRST + 4;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String[] words = { "调试", "*键", "音乐", "左软键", "右软键" };
		for (int i = 0; i < words.length; i++)
			menu.add(0, MENU_DEBUG + i, i, words[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DEBUG:
			gotoMyForm();
			break;
		case MENU_STAR_KEY:
			// These items send fixed codes 42, 6 and 7 straight to GameBridge.canvas, bypassing
			// GameView.keyPressed and its engine check.
			GameBridge.canvas.keyPressed(42);
			break;
		case MENU_MUSIC:
			playMusic();
			break;
		case MENU_LEFT_SOFT_KEY:
			GameBridge.canvas.keyPressed(6);
			break;
		case MENU_RIGHT_SOFT_KEY:
			GameBridge.canvas.keyPressed(7);
			break;

		}
		return true;
	}

	// =========测试页面======================
	/**
	 * 趟进表单处理
	 */
	Button butOk, butBack;
	EditText mapEdit, valueEdit, nameEdit;

	/**
	 * Replaces the game view with a form prefilled from the canvas variables "d" and "gs"; onClick
	 * puts gv back.
	 */
	public void gotoMyForm() {
		setContentView(R.layout.activity_main);
		butOk = (Button) findViewById(R.id.button1);
		butBack = (Button) findViewById(R.id.button2);
		mapEdit = (EditText) findViewById(R.id.editText1);
		valueEdit = (EditText) findViewById(R.id.editText2);
		nameEdit = (EditText) findViewById(R.id.editText3);
		// --------------------
		mapEdit.setText(String.valueOf(GameCanvas.getVariableValue("d")));
		valueEdit.setText(String.valueOf(GameCanvas.getVariableValue("gs")));
		nameEdit.setText("gs");
		// --------------------
		butOk.setOnClickListener(this);
		butBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// gv is recreated if missing, so the final setContentView always has a view to show.
		if (gv == null)
			gv = new GameView(this);

		// Both buttons end by showing gv again; only OK changes game state.
		if (id == butOk.getId()) {

			String mapName = mapEdit.getText().toString();
			String valueText = valueEdit.getText().toString();
			String variableName = nameEdit.getText().toString();
			// The command from nameEdit runs with valueEdit parsed as a number before the script
			// named in mapEdit is loaded.
			GameCanvas.runCommand(variableName, ImageEffects.parseIntOrZero(valueText));
			GameCanvas.loadScript("/" + mapName + ".ms");
		} else if (id == butBack.getId()) {

		}

		setContentView(gv);
	}

	public static String ttts = "";

	public void playMusic() {
		// BackgroundMusic.play does nothing while GameCanvas.musicOn is off.
		if (GameCanvas.hudPanel != null)
			GameCanvas.hudPanel.play();
	}

	/**
	 * 退出游戏
	 */
	public void exitMenu() {
		// GameView.context is the activity that shows the view, used as the dialog's context.
		AlertDialog.Builder dialog = new AlertDialog.Builder(GameView.context);
		dialog.setMessage("退出游戏吗?");
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ins.exit();
					}
				});
		dialog.show();
	}

	/**
	 * 完全退出应用程序
	 */
	public void exit() {
		System.out.println("完全退出程序!");
		// GameBridge.exitGame runs only after the view's first frame has created an engine.
		// System.exit then ends the whole process, while finish only schedules the close.
		if (gv != null && gv.engine != null)
			GameBridge.exitGame();

		finish();
		System.exit(0);
	}

	public static void sendERR() {
		// sendTime counts loop frames of at least 60 ms each. Failure clears after 2 frames (about
		// 120 ms) and success after 20 frames (about 1.2 s).
		sendOff = false;
		sendTime = 2;
		System.out.println("send 发送失败!");
	}

	public static void sendOK() {
		sendOff = true;
		sendTime = 20;
		System.out.println("send 发送成功!");
	}

	/**
	 * GameView's loop calls this once per frame. On the frame that takes sendTime from 1 to 0, it
	 * clears Config.sent, which lets touches through again, sets Config.enabled to the last result
	 * and empties the game's toast queue. A value of zero or below means idle.
	 */
	public static void sendRun() {
		if (sendTime <= 0)
			return;
		sendTime--;
		if (sendTime == 0) {
			System.out.println("发短信结束!!!!!!!!!!!!!!");
			Config.sent = false;
			Config.enabled = sendOff;
			app.game.Toast.queue.removeAllElements();
		}
	}

	// ======发短信息办法=======================
	public void showmyui(int meg) {
		// Posting the item number as message.what makes sendSMS2 run on mHandler's thread,
		// whichever thread called.
		Message message = new Message();
		message.what = meg;
		mHandler.sendMessage(message);
	}

	public void sendSMS2(int type) {
		// Defaults are set first, so a number outside 1 to 11 orders with an empty name, the
		// default price and whatever mPaycode last held.
		productName = "";
		price = "2元";
		switch (type) {
		case 1:
			productName = "关卡激活";
			price = "4元";
			mPaycode = "YOUR_PAYCODE_01";
			break;
		case 2:
			productName = "购买角色";
			price = "2元";
			mPaycode = "YOUR_PAYCODE_02";
			break;
		case 3:
			productName = "开通全部角色";
			price = "6元";
			mPaycode = "YOUR_PAYCODE_03";
			break;

		case 4:
			productName = "购买金钱10万";
			price = "2元";
			mPaycode = "YOUR_PAYCODE_04";
			break;

		case 5:
			productName = "购买金钱30万";
			price = "4元";
			mPaycode = "YOUR_PAYCODE_05";
			break;

		case 6:
			productName = "购买金钱100万";
			price = "6元";
			mPaycode = "YOUR_PAYCODE_06";
			break;

		case 7:
			productName = "购买属性点100点";
			price = "2元";
			mPaycode = "YOUR_PAYCODE_07";
			break;

		case 8:
			productName = "购买属性点300点";
			price = "4元";
			mPaycode = "YOUR_PAYCODE_08";
			break;

		case 9:
			productName = "购买属性点800点";
			price = "6元";
			mPaycode = "YOUR_PAYCODE_09";
			break;

		case 10:
			productName = "升级当前角色升10级";
			price = "2元";
			mPaycode = "YOUR_PAYCODE_10";
			break;

		case 11:
			productName = "当前角色升到满级";
			price = "8元";
			mPaycode = "YOUR_PAYCODE_11";
			break;
		}

		System.out.println("编号=" + type + "   名称=" + productName + "  价格="
				+ price + "  CODE=" + mPaycode);
		// sendOff stays false from here until sendOK sets it.
		smsStop = true;
		sendOff = false;
		// Appends a timestamp on every order instead of replacing, so the name keeps growing.
		reLifeFeeName = reLifeFeeName + System.currentTimeMillis();
		try {
			// Orders a quantity of 1, and the result goes to the mListener that initSMS set up. If
			// order throws, the exception is only printed and sendTime stays as it was.
			purchase.order(ins, mPaycode, 1, true, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送短信
	 */
	public void sendSMS(int type) {
		showmyui(type);
	}

	public String readPaycode() {
		// Reads the private "data" preferences and falls back to LEASE_PAYCODE when the key is
		// absent.
		SharedPreferences preferences = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		return preferences.getString(PAYCODE, LEASE_PAYCODE);
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy() 程序退出了!");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("dddddddd");

	}

	/**
	 * 显示消息
	 * 
	 * @param msg
	 */
	public void showToast(final String msg) {
		// Toasts must be shown on the UI thread, so this can be called from the game-loop thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
