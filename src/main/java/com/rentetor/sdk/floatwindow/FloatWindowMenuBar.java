/*
 * A pop-up window holding a row of menu items, each a small icon button above a white caption.
 * FloatWindowManager adds the items once through addMenu, then shows the window beside the
 * floating ball and swaps its background according to the ball's side.
 */
package com.rentetor.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class FloatWindowMenuBar extends PopupWindow {

	private LinearLayout popupView;
	
	private Context context;
	
	/**
	 * 单行菜单
	 * @param context
	 */
	public FloatWindowMenuBar(Context context)
	{
		super(context);
		
		// 获取上下文
		this.context = context;
		
		// 菜单栏布局
		popupView = new LinearLayout(context);
		// A new LinearLayout is horizontal by default, so the items line up side by side.
		popupView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// 设置菜单栏属性
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setContentView(popupView);
		// A null window background removes the default frame; the visible background comes from
		// setBackgroundResource on the row instead.
		this.setBackgroundDrawable(null); 
		
	}
	
	
	/**
	 * 添加菜单项，将菜单项添加到popwindow中
	 * @param menu
	 */
	void addMenu(FloatWindowMenuBean menu)
	{
		// View层;
		LinearLayout view = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = getPixelByDip(15);
		params.rightMargin = getPixelByDip(15);
		params.topMargin = getPixelByDip(1);
		
		view.setLayoutParams(params);
		view.setOrientation(LinearLayout.VERTICAL);
		// button;
		Button button = new Button(context);
		int width = getPixelByDip(20);
		int height = getPixelByDip(17);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width,
				height);
		buttonParams.gravity = Gravity.CENTER;
		button.setLayoutParams(buttonParams);
		
		// A drawable takes precedence over a resource id; with neither, the button keeps the
		// platform's default background.
		if (menu.getIconDrawable() != null) {
			button.setBackgroundDrawable(menu.getIconDrawable());
		} else if (menu.getIconId() != 0) {
			button.setBackgroundResource(menu.getIconId());
		}
		
		// The same listener goes on both the button and the item layout, so tapping the icon or
		// the caption area triggers it.
		button.setOnClickListener(menu.getOnclick());
		view.addView(button);

	// text
		TextView text = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = getPixelByDip(8);
		text.setLayoutParams(textParams);
		text.setText(menu.getText());
		text.setTextColor(Color.WHITE);
		// The value is in scaled pixels, the unit setTextSize uses by default.
		text.setTextSize(10);
		view.addView(text);
		view.setOnClickListener(menu.getOnclick());
		popupView.addView(view);
	}

	/**
	 * Sets the background on the content row rather than on the window, whose own background was
	 * cleared in the constructor.
	 */
	public void setBackgroundResource(int resid) {
		popupView.setBackgroundResource(resid);  
	}
	
	/**
	 * dp转换成px
	 * @param dip dp值
	 * @return 像素值
	 */
	private int getPixelByDip(int dip)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	
}
