/*
 * Reacts to page changes in MainActivity's ViewPager by checking the matching bottom tab,
 * switching the title and refreshing that page's data. The constructor inflates one invite dialog
 * that is reused from then on. Selecting the second page may show that dialog, filled with up to
 * ten call-log entries that match no SaveCall user, and its button opens an SMS composer addressed
 * to the entries marked selected. GlobalVariable.showDialogTime limits how often the dialog
 * appears. The scroll callbacks do nothing.
 */
package hk.com.misalin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.galriria.adapter.InviteAdapter;
import com.galriria.common.utils.CallLogUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.entity.CallLogDataBean;
import com.galriria.helper.GlobalVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MainViewPagerChangerListener implements ViewPager.OnPageChangeListener {
	private MainActivity mainActivity = null;
	private View view;
	private Dialog dialog;

	public MainViewPagerChangerListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		view = LayoutInflater.from(mainActivity).inflate(
				R.layout.dialog_general_cantact_invite, null);
		// The dialog and its view are built once here; showDialog refills the grid and the invite
		// button each time it shows.
		dialog = new Dialog(mainActivity, R.style.diyDialog);
		dialog.setContentView(view);
		view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 本事件是在当前页面切换完成时触发，获取当前所在的位置索引
	 * 
	 * @param position
	 */
	public void onPageSelected(int position) {

		LogUtil.writeLog("onPageSelected-position:" + position);

		// 选中底部按钮
		mainActivity.rbBottomTab[position].setChecked(true);
		LogUtil.i(mainActivity.rbBottomTab[position].getText() + "被选中");
		// 显示正确的标题栏
		mainActivity.showTitle(position);
		// Pages 0 to 2 stop the promotions timer; page 3 only refreshes the personal view.
		switch (position) {
		case 0:
			mainActivity.adapterCalllog.notifyDataSetChanged();
			mainActivity.stopPromotionsTimer();
			mainActivity.showKeypad(false);
			break;
		case 1:
			mainActivity.adapterContacts.notifyDataSetChanged();
			//弹出推荐通知框
			mainActivity.stopPromotionsTimer();
			showDialog();
			break;
		case 2:
			mainActivity.refreshMessageView();
			mainActivity.stopPromotionsTimer();
			mainActivity.rbBottomTab[position].setEnabled(true);
			break;
		case 3:
			mainActivity.updatePersonalView();
			break;
		default:
			break;
		}
	}
	
	private void showDialog(){
		long nowTime = System.currentTimeMillis();
		long dekaTime = nowTime - GlobalVariable.showDialogTime;
		LogUtil.i("上次弹出推荐窗口距今已经"+(dekaTime/1000)+"秒了");
		// Release builds wait 14 days (14*24*3600*1000 = 1,209,600,000 ms) between dialogs; other
		// builds wait 10 seconds. The l suffix makes the product a long.
		long timeLimit = GlobalVariable.RELEASE ? 14*24*3600*1000l : 10*1000l;
		if(dekaTime>=timeLimit){
			// The timestamp is updated before the list is checked, so a null or empty list also
			// restarts the wait even though no dialog shows.
			GlobalVariable.showDialogTime = nowTime;
			final List<CallLogDataBean> mlist = getGaneralCantacts();
			if(mlist != null && !mlist.isEmpty()){
				InviteAdapter vAdapter = new InviteAdapter(mainActivity,mlist);
				GridView gridView = (GridView) view.findViewById(R.id.gv_invite_contact);
				ImageButton ib_invite = (ImageButton) view.findViewById(R.id.ib_invite);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setAdapter(vAdapter);
				// The click listener is replaced on every show, so it always sends to the list
				// currently in the grid.
				ib_invite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendSmsWithNumber(mainActivity, mlist);
					}
				});
				dialog.show();
				GlobalVariable.SaveConfig();
			}
		}
	}
	
	private void sendSmsWithNumber(Context context,List<CallLogDataBean> mlist){
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"+getPhonenumbers(mlist)));
		sendIntent.putExtra("sms_body",GlobalVariable.iUserRecommend);
		LogUtil.i("发送短信的短信body"+GlobalVariable.iUserRecommend);
		context.startActivity(sendIntent);
	}
	
	/**
	 * Joins the numbers of entries whose isSelected is set, with ";" after each. For example, two
	 * selected numbers 111 and 222 give "111;222;". With none selected the result is empty and the
	 * URI is just "smsto:".
	 */
	private String getPhonenumbers(List<CallLogDataBean> mlist){
		StringBuffer sb = new StringBuffer();
		for(CallLogDataBean callLogDataBean:mlist){
			if(callLogDataBean.isSelected){
				sb.append(callLogDataBean.numberCallLog).append(";");
			}
		}
		return sb.toString();
	}

	/**
	 * 在滑动切换页面时工作，动态效果
	 * 
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 */
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 在页面滑动状态改变时调用
	 * 
	 * @param arg0
	 */
	public void onPageScrollStateChanged(int arg0) {

	}
	//获取保存了的通用联系人
	public List<CallLogDataBean> getGaneralCantacts(){
		List<CallLogDataBean> temList = new ArrayList<CallLogDataBean>();
		List<CallLogDataBean> callLoglist = CallLogUtil.getAllGroupCallLog("2");
		// Returns null rather than an empty list while the SaveCall users are not loaded;
		// showDialog checks for both.
		if(SaveCallApplication.saveCallUser != null){
			for(int i=0;i<SaveCallApplication.saveCallUser.size();i++){
				for(int j=0;j<callLoglist.size();j++){
					// An entry is excluded when its name equals any SaveCall user's display name
					// or when it has no name. A nameless entry is added once per user, so temList
					// can hold it more than once. If saveCallUser is empty, nothing is excluded.
					if(SaveCallApplication.saveCallUser.get(i).displayName.equals(callLoglist.get(j).displayNameCallLog) 
							|| StringUtil.isEmpty(callLoglist.get(j).displayNameCallLog)){
						temList.add(callLoglist.get(j));
					} 
				}
			}
			for(CallLogDataBean callLogDataBean:temList){
				callLoglist.remove(callLogDataBean);
			}
			// Sorts by CallLogDataBean's natural order, then keeps at most the first ten. subList
			// returns a view backed by the sorted list.
			Collections.sort(callLoglist);
			LogUtil.i("过滤后的List："+temList.size());
			if(callLoglist.size()>10){
				callLoglist = callLoglist.subList(0, 10);
			}
			return callLoglist;
		}else{
			LogUtil.i("尚未获取到savecall的用户");
			return null;
		}
		
	}
}
