/*
 * Horizontal row of three dot images in which one dot is drawn selected, with the selection moving
 * to the next dot every 200 ms while animating. startAnimation and stopAnimation only set isCancel
 * and post the first message; the inner Handler carries the index of the dot to select in the
 * message's what field and posts the next index to itself until isCancel is set.
 */
package mail139.umcsdk.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mail139.umcsdk.util.ResourceUtils;

public class WaitingBar extends LinearLayout{
	
	private static final int NUM = 3;
	private ImageView mOldDot;
	private boolean isCancel = true;
	private Context context;
	private Handler myHandle = new UpdateHandler();
	
	public WaitingBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The dot size comes from the unselected indicator bitmap's pixel size, and one
		// LayoutParams is shared by all three dots.
		Bitmap bmp=BitmapFactory.decodeResource(getResources(),ResourceUtils.getDrawableResource(context, "umc_waitingbar_indicator"));
		LayoutParams layoutParams = new LayoutParams(bmp.getWidth(), bmp.getHeight());
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		for (int i = 0; i < NUM; i++) {
			ImageView img = new ImageView(context);
			img.setLayoutParams(layoutParams);
			if(i==0)
				img.setBackgroundResource(ResourceUtils.getDrawableResource(context, "umc_waitingbar_indicator_sel"));
			else
				img.setBackgroundResource(ResourceUtils.getDrawableResource(context, "umc_waitingbar_indicator"));
			addView(img);
		}
		mOldDot = (ImageView)getChildAt(0);
	}
	
	public void startAnimation() {
		isCancel = false;
		// Restarts the cycle at dot 0 whichever dot was selected before.
		myHandle.sendEmptyMessage(0);
	}
	
	public void stopAnimation() {
		// Takes effect at the next message: handleMessage sees isCancel, does nothing and posts no
		// follow-up, so the current dot stays selected.
		isCancel = true;
	}
	
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isCancel) {
				int idx = msg.what;
				if (mOldDot != null)
					mOldDot.setBackgroundResource(ResourceUtils.getDrawableResource(context, "umc_waitingbar_indicator"));
				View v = WaitingBar.this.getChildAt(idx);
				v.setBackgroundResource(ResourceUtils.getDrawableResource(context, "umc_waitingbar_indicator_sel"));
				mOldDot = (ImageView)v;
				// Wraps the index 0→1→2→0, so with NUM 3 each dot stays selected for one 200 ms
				// step.
				idx++;
				if (idx == NUM) {
					idx = 0;
				}
				sendEmptyMessageDelayed(idx, 200);
			}
		}
	}
}
