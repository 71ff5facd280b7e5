package app.base;

import android.os.Handler;
import android.view.View;

/**
 * Supplies the view and the Handler that ActivityBase.getHandler forwards to.
 */
public interface ViewHost
{
	/**
	 * 取得当前View的识别号
	 * 
	 * @return View的识别号
	 */
	public int getViewId();

	/**
	 * 取得当前的View对象
	 * 
	 * @return View对象
	 */
	public View getView();

	/**
	 * 取得消息处理器
	 * 
	 * @return Handler对象
	 */
	public Handler getHandler();
}
