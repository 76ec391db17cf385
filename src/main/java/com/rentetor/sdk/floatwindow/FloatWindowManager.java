/*
 * Runs a draggable floating ball and its pop-up menu bar over an Activity. show creates a
 * FloatWindowView at a position and wires it to a Handler and a click listener; clicks toggle the
 * menu bar, which is built lazily from the menus list. The view reports drags and the side it
 * snapped to through Handler messages, and the manager records that side to place the menu left or
 * right of the ball. createMenuBar reads the list only when the bar is built, so menus should be
 * added before the first showing; dismiss drops both windows so the next show and showMenuBar
 * rebuild them.
 */
package com.rentetor.sdk.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowManager {
	private Activity context;
	
	private List<FloatWindowMenuBean> menus;
	
	private FloatWindowView floatWindow;
	
	private FloatWindowMenuBar menuBar;
	
	public static final int MESSAGE_MOVE = 1;
	
	public static final int MESSAGE_ORIENTATION_CHANGE = 2;
	
	public static final int MESSAGE_TO_LEFT = 3;
	public static final int MESSAGE_TO_RIGHT = 4;

	/**
	 * Static, so it is shared by every manager; while it is true, show() without coordinates does
	 * nothing.
	 */
	public static boolean isHide = false;
	
	/**
	 * Side the ball last snapped to; starts at Gravity.LEFT and is reset there each time the ball
	 * is created.
	 */
	private int currentOrientation = Gravity.LEFT;
	
	private Handler handler;
	
	/**
	 * 菜单栏
	 * @param context
	 */
	public FloatWindowManager(Activity context)
	{
		this.context = context;
		
		this.menus = new ArrayList<FloatWindowMenuBean>();
		
		// 浮窗的回掉事件
		this.handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Any drag hides the menu so it does not stay beside the ball's old position.
				case MESSAGE_MOVE:
					// 浮窗动了
					hideMenuBar();
					break;
				case MESSAGE_ORIENTATION_CHANGE:
					// 方向改变，不处理
					break;
				case MESSAGE_TO_LEFT:
					// 移动到左侧
					changeOrientation(Gravity.LEFT);
					break;
				case MESSAGE_TO_RIGHT:
					// 移动到右侧;
					changeOrientation(MESSAGE_TO_RIGHT);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	private void createFloatWindow(int x, int y)
	{
		floatWindow = new FloatWindowView(context);

		// The 60dp window size is set before the first showing; getPixelByDip converts it for the
		// screen density.
		floatWindow.setWidth(getPixelByDip(60));
		floatWindow.setHeight(getPixelByDip(60));
		
		floatWindow.setHandler(handler);
		floatWindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the bar is visible it is hidden and the ball takes its resting image;
				// otherwise the ball takes its active image and the bar opens.
				if (menuBar != null && menuBar.isShowing()) {
					floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
					// 菜单显示过，隐藏菜单
					hideMenuBar();
				} else {
					floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_foreign"));
					showMenuBar();
				}
			}
		});
		
		// 靠左
		currentOrientation = Gravity.LEFT;
		
		// 初始悬浮球的位置
		floatWindow.point.x = x;
		floatWindow.point.y = y;
		
		// 显示到指定位置
		floatWindow.showAtLocation(getRootView(context), Gravity.LEFT | Gravity.TOP, x, y);
	}
	
	private void createMenuBar()
	{
		menuBar = new FloatWindowMenuBar(context);
		
		// Each listener is wrapped so a menu click hides the bar first. The wrapper replaces the
		// listener stored in the bean, so rebuilding the bar after dismiss wraps it again; the
		// inner hide call then finds the bar closed and does nothing.
		for (final FloatWindowMenuBean menu : menus) {
			final View.OnClickListener listener = menu.getOnclick();
			if(listener != null)
			{
				// 如果事件对象不为空，对其进行封装，点击时先隐藏菜单
				menu.setOnclick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hideMenuBar();
						listener.onClick(v);
					}
				});
			}
			
			menuBar.addMenu(menu);
		}
	}

	/**
	 * Keeps only the last two menus; a list of zero or one item is left as it is.
	 */
	public void clearMenus() {
		if (menus == null) return;

		if (menus.size() < 2) return;

		for (int i = menus.size() - 1; i >= 0; i--) {
			// Going backwards, a removal shifts no item still to be checked, so only the last two
			// stay; for example, with 5 items [a,b,c,d,e] the result is [d,e].
			if (i < menus.size() - 2) {
				menus.remove(i);
			}
		}
	}

	/**
	 * 显示菜单栏
	 */
	public void showMenuBar() {
		// 确保菜单不空指针
		if (menuBar == null) {
			// Built only once, so menus added after this point appear only after dismiss clears
			// the bar.
			createMenuBar();
		}
		
		updateMenuLayout();
	}
	
	/**
	 * @Description: 根据悬浮球当前所在的一侧显示菜单
	 */
	private void updateMenuLayout()
	{
		int gravity;
		int x;
		// On the left the menu starts just right of the ball, at its x plus its width: at density
		// 2 a 120px ball at x=0 puts the menu at x=120. Any other side uses Gravity.RIGHT, where x
		// counts in from the right edge, so the menu sits one ball-width from it.
		if (currentOrientation == Gravity.LEFT) {
			gravity = Gravity.LEFT | Gravity.TOP;
			x = floatWindow.point.x + floatWindow.getWidth();

			menuBar.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_background_selected"));
		} else {
			gravity = Gravity.RIGHT | Gravity.TOP;
			x = floatWindow.getWidth();
			menuBar.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_backgroun"));
		}
		
		// floatWindow must already exist here, as it does when the call comes from the ball's
		// click listener.
		menuBar.showAtLocation(getRootView(context), gravity, x, floatWindow.point.y);
	}

	
	/**
	 * 隐藏菜单栏
	 */
	public void hideMenuBar() {
		// The check means that repeated calls, such as one per drag message, do nothing after the
		// first.
		if (menuBar != null && menuBar.isShowing()) {
			menuBar.dismiss();
			floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
		}
	}
	
	/**
	 * @Description: 记录悬浮球当前所在的一侧
	 * @param orientation
	 */
	private void changeOrientation(int orientation) {
		currentOrientation = orientation;
	}

	/**
	 * 添加一个自定义菜单
	 * @param text 菜单文字显示
	 * @param iconId 菜单图标
	 * @param listener 事件回掉 
	 */
	public void addMenu(String text,int iconId ,View.OnClickListener listener)	{
		if (menus == null) {
			menus = new ArrayList<FloatWindowMenuBean>();
		}

		// An item with the same icon and text is never added twice; items already stored must have
		// non-null text for this comparison.
		for (FloatWindowMenuBean item : menus) {
			if (item.getIconId() == iconId  && item.getText().equals(text) ) {
				return;
			}
		}
		// Placement compares the text with the current language's account, hide and bind strings,
		// so the resulting order depends on the language loaded in LanguageBean.
		String accountText= LanguageBean.getLanguage("usersys_account");
		String hideText = LanguageBean.getLanguage("usersys_hide");
		String bindText = LanguageBean.getLanguage("usersys_bind");
		FloatWindowMenuBean menu = new FloatWindowMenuBean();
		menu.setText(text);
		menu.setIconId(iconId);
		menu.setOnclick(listener);
		// Account or bind items go to the front, the hide item goes to the end, and anything else
		// goes at index 1, or at 0 while the list is empty.
		if(text.equals(accountText) || text.equals(bindText)){
			menus.add(0, menu);
		}else if(text.equals(hideText)){
			menus.add(menus.size(), menu);
		}else{
			menus.add(Math.min(1, menus.size()), menu);
		}
	}

	/**
	 * Overwrites the item at position, which must be an existing index or List.set throws
	 * IndexOutOfBoundsException; an identical icon and text anywhere in the list makes it a no-op.
	 */
	public void replaceMenu(int position,String text,int iconId ,View.OnClickListener listener)	{
		if (menus == null) {
			menus = new ArrayList<FloatWindowMenuBean>();
		}

		for (FloatWindowMenuBean item : menus) {
			if (item.getIconId() == iconId && item.getText().equals(text)) {
				return;
			}
		}

		FloatWindowMenuBean menu = new FloatWindowMenuBean();
		menu.setText(text);
		menu.setIconId(iconId);
		menu.setOnclick(listener);
		menus.set(position, menu);
	}

	private void removeFloatWindow() {
        if (floatWindow != null) {
        	floatWindow.dismiss();
        	floatWindow = null;
        }
    }
    
    private void removeFloatMenu() {
    	if (menuBar != null) {
			menuBar.dismiss();
			menuBar = null;
		}
    }
    
    /**
     * Closes the ball and the bar and drops both, so the next show creates a new ball and the next
     * showMenuBar rebuilds the bar from menus.
     */
    public void dismiss()
    {
    	this.removeFloatWindow();
    	this.removeFloatMenu();
    }
    
    /**
     * Default position is x=0, y=200 pixels from the root view's top-left; skipped while the
     * static isHide flag is set.
     */
    public void show() {
		if(!isHide){
			this.show(0, 200);
		}
	}
	
    
    /**
     * If the ball exists and is showing, the coordinates are ignored; an existing hidden ball is
     * reshown at them without updating point.
     */
    public void show(int x,int y)
    {
    	if (floatWindow == null) {
			createFloatWindow(x, y);
		} else if(!floatWindow.isShowing()){
			floatWindow.showAtLocation(getRootView(context), Gravity.LEFT | Gravity.TOP, x, y);
		}
    }

	/**
	 * dp转换成px
	 * @param dip dp值
	 * @return 像素值
	 */
	private int getPixelByDip(int dip)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 60dp at density 2.75 gives 165.5, truncated to
		// 165.
		return (int) (dip * scale + 0.5f);
	}
	
	/**
	 * 获取PopupWindow显示的父控件<br>
	 * 获取屏幕上最顶层的控件<br>
	 * 本质是获取android.R.id.content
	 * @param context
	 * @return
	 */
	private static View getRootView(Activity context)
	{
		// Expects the Activity's content view to have at least one child, which serves as the
		// anchor for both pop-up windows.
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}
}
