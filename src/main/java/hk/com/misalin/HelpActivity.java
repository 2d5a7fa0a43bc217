/*
 * Shows help entries as an expandable list, where each group is a numbered title and its single
 * child is the body text. onCreate sets up the views, and initData either reads the entry list
 * saved in SharedPreferences under "helpInfos" or starts CheckHelpTask to fetch it. The task
 * reports its outcome to ServicesHandler as message codes. The handler closes the wait dialog,
 * then either rebuilds and saves the list or shows an error dialog. The adapter reads the shared
 * infos field, so infos must be filled before setAdapter is called.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetGlobalNoteInfos;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends CommonActivity {
	private SharedPreferences sp;
	private Resources res;
	/**
	 * Each entry holds a title and a body joined by "‖", and the adapter splits on that character.
	 */
	private List<String> infos;
	private ExpandableListView expandListView;
	private TextView textView;
	private ProgressDialog waitDlg;
	private GetGlobalNoteInfos helpInfos;
	/**
	 * Position of the group clicked last, or -1 before any click. The click listener uses it to
	 * keep at most one group open.
	 */
	private int lastClick = -1;
	CheckHelpTask checkHelpTask;
	public int  count;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);	
		initView();
		initData();
		initListener();
	}	
	/**
	 * 初始化全局控件
	 */
	public void initView() {
		res = this.getResources();
		expandListView = (ExpandableListView) findViewById(R.id.list);
		sp = getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);
	}

	/**
	 * reset control and data.
	 */
	public void initData(){
		long startMili = System.currentTimeMillis();
		// The saved list is used only when it exists and the current time is still before the next
		// update time set by a successful fetch. Otherwise the list is fetched again, even if an
		// older copy is stored.
		if(sp.getString("helpInfos", null)!= null && startMili < GlobalVariable.iNextUpdateHelpTime){
			infos = Tools.getStringList(sp, "helpInfos");
			expandListView.setAdapter(adapter);
		}else{
			checkHelpInfos();
		}		
	}
	
	public void initListener() {
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The first click only expands. A click on another group collapses the last one
				// and expands the new one, and a repeated click on the same group toggles it.
				// Returning true stops the list's own toggle, which would otherwise act a second
				// time.
				if (lastClick == -1) {
					expandListView.expandGroup(groupPosition);
				}
				if (lastClick != -1 && lastClick != groupPosition) {
					expandListView.collapseGroup(lastClick);
					expandListView.expandGroup(groupPosition);
				} else if (lastClick == groupPosition) {
					
					if (expandListView.isGroupExpanded(groupPosition)) {
						expandListView.collapseGroup(groupPosition);
					} else if (!expandListView.isGroupExpanded(groupPosition)) {
						expandListView.expandGroup(groupPosition);
					}
				}
				lastClick = groupPosition;
				return true;
			}

		});
	}

	/**
	 * Every entry becomes one group with exactly one child, and each view is built anew rather
	 * than reusing convertView.
	 */
	ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		public Object getChild(int groupPosition, int childPosition) {
			return infos.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		private TextView getTextView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(HelpActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(10, 10, 10, 10);
			textView.setLineSpacing(0, 1.2f);
			return textView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The body is the part of this group's entry after "‖", and childPosition is not used.
			// For "Title‖Body" the child shows "Body". An entry without "‖" makes index 1 throw
			// ArrayIndexOutOfBoundsException.
			textView = getTextView();
			textView.setTextSize(16f);
			textView.setTextColor(Color.parseColor("#5E5E5E"));
			String message = getGroup(groupPosition).toString().split("‖")[1];
			textView.setText(message);
			return textView;
		}

		public Object getGroup(int groupPosition) {
			return infos.get(groupPosition);
		}

		public int getGroupCount() {
			return infos.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Titles are numbered from 1. Group 0 with the entry "Title‖Body" shows "1、Title".
			int index = groupPosition+1;
			textView = getTextView();
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundResource(R.drawable.list_item_selector);
			textView.setTextSize(18f);
			String title = getGroup(groupPosition).toString().split("‖")[0];
			textView.setText("" + index  + "、" +title);
			return textView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	};
	
	/**
	 * Without a network only a toast is shown, and the list gets no adapter.
	 */
	public void checkHelpInfos(){
		if(NetworkUtil.isNetworkAvailable()){
			checkHelpTask = new CheckHelpTask();
			checkHelpTask.execute("");
		}else{
			ToastUtil.show(this, R.string.net_not_available);
		}
	}
	
	@Override
	protected void onDestroy () {
		// Cancelling with interruption means AsyncTask skips onPostExecute, so no messages arrive
		// after the screen is gone.
		if(checkHelpTask != null){
			checkHelpTask.cancel(true);
	    }
		super.onDestroy();
	}
	
	private class CheckHelpTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			helpInfos = new GetGlobalNoteInfos(HelpActivity.this);
			// Runs off the main thread. This flag and the result code checked in onPostExecute
			// together decide success.
			return helpInfos.doSubmit("2");
		}
		
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog appears before the background work starts, can be closed with back, and
	        // is otherwise dismissed by message 1.
	        waitDlg =  ProgressDialog.show(HelpActivity.this, null, res.getString(R.string.get_help_information), true);
	        waitDlg.setCancelable(true);
	        waitDlg.show();
	    }
	    
	    @Override
	    protected void onPostExecute (Boolean result) {
	    	super.onPostExecute(result);
	    	// Message 1 is always sent first, so the wait dialog closes on success and on failure
	    	// alike. Failure means a false flag or a nonzero result code. Success pushes the next
	    	// update time 7,200,000 ms ahead.
	    	ServicesHandler.sendEmptyMessage(1);
	    	if(!result || helpInfos.getResult().iResult.iCode!=0){
	    		ServicesHandler.sendEmptyMessage(3);
	    	}
	    	else{
				// 数据设置成功，两小时内使用缓存
	    		GlobalVariable.iNextUpdateHelpTime = System.currentTimeMillis() + 7200000L;
	    		ServicesHandler.sendEmptyMessage(2);
	    	}
	    }
	}
	
	/**
	 * The handler is created with the activity on the main thread, so its cases run there and may
	 * touch views.
	 */
	private Handler ServicesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(waitDlg!=null){
					waitDlg.dismiss();
				}
				break;
			case 2:
				// Copies the string form of each returned entry into a new list and shows it. It
				// then saves the list under "helpInfos" so initData can reuse it until the next
				// update time.
				int size = helpInfos.getResult().iInfos.size();
				infos = new ArrayList<String>();
				for (int k = 0; k < size; k++) {
					String info = helpInfos.getResult().iInfos.get(k).toString();
					infos.add(info);
				}
				expandListView.setAdapter(adapter);
				Tools.putStringList(sp.edit(), "helpInfos", infos).commit();
				break;
			case 3:
				MessageDialog messageDlg = new MessageDialog(HelpActivity.this,
						"帮助信息获取失败", "网络异常");
				messageDlg.show();	
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
