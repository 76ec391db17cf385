/*
 * A draggable floating ball: a pop-up window with one image that follows the finger, tells a tap
 * from a drag, and snaps to the left or right edge on release. Touches on the content layout are
 * handled in onTouch. Drags and the chosen side are reported to the Handler from setHandler, and
 * taps go to the listener from setOnClickListener. The package-visible point field holds the
 * ball's position and is shared with FloatWindowManager; setHandler must be called before the
 * first drag or release.
 */
package com.rentetor.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rentetor.ResourceUtil;

/**
 *
 * desc   : 滑动的球
 */
public class FloatWindowView extends PopupWindow implements View.OnTouchListener, View.OnClickListener {

	// 获得屏幕的宽度
	private int mScreenWidth;
	/**
	 * Screen size is read once at construction and is not refreshed later, for example after a
	 * rotation.
	 */
	private int mScreenHeight;
	
	// 判定为移动的最小距离
	private final int MIN_MOVE_DISTANCE = 20;
	
	// 以下是悬浮按钮坐标点信息;
	private int mDownInScreenX;
	private int mDownInScreenY;

	private int mCurrentInScreenX;
	private int mCurrentInScreenY;

	private final LinearLayout popupView;

	private ImageView imageView;

	Point point = new Point();

	private View.OnClickListener mOnClickListener;

	private Runnable callback;

	// 上下文;
	private Context context;

	// 构造方法;
	public FloatWindowView(Context context) {
		this.context = context;

		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;

		mScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕宽度
		mScreenHeight = activity.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		
		// 浮动菜单布局方式
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupView = new LinearLayout(context);
		popupView.setLayoutParams(params);
		// 设置触摸监听事件;
		popupView.setOnTouchListener(this);
		
		imageView = new ImageView(context);

		imageView.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
		imageView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(context, 50), dip2px(context, 50)));
		
		popupView.addView(imageView);
		// 设置背景透明度;
		imageView.setAlpha(200);

		this.setContentView(popupView);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 判断悬浮球是否移动了;
	private boolean isMoved() {
		// Checks each axis separately: a move of 15px right and 25px down counts as moved.
		return Math.abs(mDownInScreenX - mCurrentInScreenX) > MIN_MOVE_DISTANCE
				|| Math.abs(mDownInScreenY-mCurrentInScreenY) > MIN_MOVE_DISTANCE;
	}

	// 以下是悬浮球移动时的动作;
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setContentView(View view) {
		// Ignores null, so the window keeps its existing content.
		if (view != null) {
			super.setContentView(view);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		mCurrentInScreenX = (int) event.getRawX();
		mCurrentInScreenY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// A release within the threshold counts as a click; otherwise the ball snaps to an
			// edge.
			if (!isMoved()) {
				// 未移动，这是一次点击事件
				if (this.mOnClickListener != null) {
					mOnClickListener.onClick(imageView);
				}
			} else {
				// 位置有移动
				updatePosition();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mDownInScreenX = (int) event.getRawX();
			mDownInScreenY = (int) (event.getRawY());
			if (callback != null) {
				handler.removeCallbacks(callback);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The ball stays put until the finger passes the threshold, so small jitter neither
			// moves it nor hides the menu.
			if (isMoved()) {
				mCurrentInScreenX = (int) event.getRawX();
				mCurrentInScreenY = (int) (event.getRawY());
				updateViewPosition();
				handler.sendEmptyMessage(FloatWindowManager.MESSAGE_MOVE);
				if(imageView.getVisibility() == View.VISIBLE){
					imageView.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
				}
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this listener.
		return true;
	}

	// 浮动球的移动控制;
	private void updatePosition() {
		point.x = mCurrentInScreenX;
		point.y = mCurrentInScreenY;
		// Chooses the side from the release x: on a 1080px-wide screen, x=400 snaps to 0 and x=700
		// snaps to 1080 minus half the ball width.
		if (point.x < mScreenWidth / 2) {
			//左边缩进;
			point.x = 0;
			handler.sendEmptyMessage(FloatWindowManager.MESSAGE_TO_LEFT);
		} else {
			point.x = mScreenWidth - getWidth() / 2 ;
			handler.sendEmptyMessage(FloatWindowManager.MESSAGE_TO_RIGHT);
		}
		
		// When the lower half of the ball would pass the bottom edge, the ball is moved up so its
		// bottom lines up with the screen's.
		if(point.y > mScreenHeight - getHeight()/2)
		{
			point.y = mScreenHeight - getHeight(); //超出屏幕时贴住底部
		}
		// Width and height of -1 keep the current size; true forces the update.
		update(point.x, point.y, -1, -1, true);
	}
	
	/**
	 * During a drag the ball's top-left corner follows the finger, without snapping.
	 */
	private void updateViewPosition() {
		point.x = mCurrentInScreenX;
		point.y = mCurrentInScreenY;
		update(point.x, point.y, -1, -1, true);
	}
	

	public void setOnClickListener(View.OnClickListener listener)
	{
		this.mOnClickListener = listener;
	}
	
	public void setBackgroundResource(int resid) {
		if(imageView != null){
			imageView.setBackgroundResource(resid);
		}
	}

	/**
	 * Empty: taps are detected in onTouch and passed to mOnClickListener instead.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
