/*
 * Click listener that opens CheckingActivity from the activity passed to its constructor, keeping
 * a reference to that activity while it exists.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ValidationListener implements View.OnClickListener {

		Activity mActivity;

		public ValidationListener(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, CheckingActivity.class);
			mActivity.startActivity(intent);
		}
		

	}
