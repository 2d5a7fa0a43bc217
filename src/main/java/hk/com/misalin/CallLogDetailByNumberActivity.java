/*
 * Shows every call-log entry for one number, passed in the PhoneNumber extra with an optional
 * DisplayName, and puts the entry count in the header. The clear control deletes the system call
 * records for that number and empties the shown list and count. It then reloads the application's
 * call log on a background thread.
 */
package hk.com.misalin;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.adapter.CallLogDetailListViewAdapter;
import com.galriria.common.utils.CallLogUtil;
import com.galriria.entity.CallLogDataBean;

import java.util.List;

public class CallLogDetailByNumberActivity
	extends CommonActivity
{
	String strPhoneNumber;
	String strDisplayName;
	TextView showContactInfoTextView;
	ListView callLogDetailListView;
	CallLogDetailListViewAdapter mDetailAdapter;
	TextView tvCallLogNumbers;
	private LinearLayout callLogClear;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_all_call_log_number);
		initView();
		initData();
		initListener();
	}

	public void initView()
	{
		strDisplayName = getIntent().getStringExtra("DisplayName");
		strPhoneNumber = getIntent().getStringExtra("PhoneNumber");
		showContactInfoTextView = (TextView) findViewById(R.id.call_log_all_show_by_number);
		callLogDetailListView = (ListView) findViewById(R.id.call_log_detail_listview);
		tvCallLogNumbers = (TextView) findViewById(R.id.call_log_show_count);
		callLogClear = (LinearLayout) findViewById(R.id.call_log_clear);
	}

	public void initData()
	{
		// If loading throws, the exception is dropped. mDetailAdapter stays null, the list gets a
		// null adapter and the count text keeps its layout value.
		try {
			List<CallLogDataBean> callLogDetailList = CallLogUtil.getAllCallLogByNumber(strPhoneNumber);
			mDetailAdapter = new CallLogDetailListViewAdapter(this, callLogDetailList);
			tvCallLogNumbers.setText("通话记录(" + callLogDetailList.size() + ")");
		} catch (Exception e) { }
		callLogDetailListView.setAdapter(mDetailAdapter);
		// The header shows "name:number", e.g. "Ann:12345", or only the number when no display
		// name was passed in.
		if (strDisplayName == null)
			showContactInfoTextView.setText(strPhoneNumber);
		else {
			showContactInfoTextView.setText(strDisplayName + ":" + strPhoneNumber);
		}
	}

	public void initListener()
	{
		callLogClear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CallLogUtil.deleteSysCallInfoSByNum(CallLogDetailByNumberActivity.this, strPhoneNumber);
				// These null checks cover the case where loading failed in initData and no adapter
				// was made.
				if (mDetailAdapter != null && mDetailAdapter.getListData() != null) {
					mDetailAdapter.getListData().clear();
					mDetailAdapter.notifyDataSetChanged();
				}
				tvCallLogNumbers.setText("通话记录(0)");
				// Disabled after one use, so the clear runs only once on this screen.
				callLogClear.setEnabled(false);
				new Thread()
				{
					public void run()
					{
						SaveCallApplication.loadCallLog();
					}
				}.start();
			}
		});
	}
}
