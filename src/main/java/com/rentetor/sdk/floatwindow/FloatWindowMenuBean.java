package com.rentetor.sdk.floatwindow;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One item of the float window menu; a drawable, when set, is used instead of the icon resource.
 */
public class FloatWindowMenuBean {
	private String text;
	/**
	 * This is 0 until set. Android never assigns 0 as a resource id.
	 */
	private int iconId;
	private Drawable iconDrawable;
	/**
	 * This is null until set.
	 */
	private View.OnClickListener onclick;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public View.OnClickListener getOnclick() {
		return onclick;
	}

	public void setOnclick(View.OnClickListener onclick) {
		this.onclick = onclick;
	}
}
