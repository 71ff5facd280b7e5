/*
 * Base for the app's activity object. The launcher fills the static activity, host and properties
 * fields, and the constructor copies them into instance fields and publishes itself as instance.
 * Those statics must be set before a subclass is built, because the getters read only the copies.
 */
package app.base;

import android.app.Activity;
import android.os.Handler;
import android.view.Menu;

import java.util.Properties;

public abstract class ActivityBase
{
	/** 实例对象的引用 */
	public static ActivityBase instance;
	/** 启动器对象 */
	public static Activity activity;
	/** 属性文件 */
	public static Properties properties;
	/** 全局容器 */
	public static ViewHost host;

	/** 建立一个Activity对象 */
	protected ActivityBase()
	{
		currentActivity = activity;
		currentHost = host;
		currentProperties = properties;
		instance = this;
	}

	public final Menu getMenu()
	{
		return menu;
	}

	/**
	 * 取得安装包中属性文件的内容
	 * 
	 * @param key_
	 *            属性名
	 * @return 属性值
	 */
	public final String getProperty(String key_)
	{
		// As with java.util.Properties, an unknown key gives null.
		return currentProperties.getProperty(key_);
	}


	/**
	 * 取得消息处理器
	 * 
	 * @return Handler对象
	 */
	public final Handler getHandler()
	{
		return currentHost.getHandler();
	}

	public final Activity getActivity()
	{
		return currentActivity;
	}

	public final ViewHost getHost()
	{
		return currentHost;
	}

	/** 当前的属性 */
	private Properties currentProperties;
	/** 当前的任务窗口对象 */
	private Activity currentActivity;
	/** 当前的容器对象 */
	private ViewHost currentHost;
	/** 主菜单对象 */
	private Menu menu;
}
