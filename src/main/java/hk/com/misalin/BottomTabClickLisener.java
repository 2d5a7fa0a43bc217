/*
 * Sends bottom-tab clicks to pages 0 to 3 of the main activity's pager, without scroll animation.
 */
package hk.com.misalin;

import android.view.View;

import com.galriria.entity.CallLogBean;

import java.util.ArrayList;

class BottomTabClickLisener
	implements View.OnClickListener
{
	public ArrayList<CallLogBean> callLogs;
	private MainActivity mainActivity;

	public BottomTabClickLisener(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.rb_dial:
				// Tapping the dial tab while already on page 0 toggles the keypad instead. From
				// any other page the tap only switches back to page 0.
				if (mainActivity.view_pager.getCurrentItem() == 0) {
					if (mainActivity.isKeypadHide)
						mainActivity.showKeypad(true);
					else
						mainActivity.hideKeypad();
				}
				else
					mainActivity.view_pager.setCurrentItem(0, false);
				break;
			case R.id.rb_contact:
				mainActivity.view_pager.setCurrentItem(1, false);
				break;
			case R.id.rb_message:
				mainActivity.view_pager.setCurrentItem(2, false);
				break;
			case R.id.rb_personal:
				mainActivity.view_pager.setCurrentItem(3, false);
				break;

			default:
				break;
		}
	}

}
