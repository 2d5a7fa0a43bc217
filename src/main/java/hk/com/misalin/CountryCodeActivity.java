/*
 * Lets the user pick a country calling code from a list that can be searched by code, name or
 * pinyin. LoatDataTask parses the select_country string array off the UI thread, behind a progress
 * dialog, into allCountryCodeList, then sorts it and hands it to the adapter. Typing is debounced
 * through handler before doSearch swaps the adapter list. The alphabet index jumps to the first
 * matching pinyin, and a tap stores the chosen code in ConfigService and GlobalVariable and
 * returns RESULT_OK.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galriria.adapter.CountryCodeAdapter;
import com.galriria.common.ui.AlphabetListView;
import com.galriria.common.utils.PinyinUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.entity.CountryCode;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 国家区号选择界面 
 *
 */
public class CountryCodeActivity extends BaseActivity {
	
	private AlphabetListView countrycode_listview;
	private EditText et_searcher_countrycode;
	
	private ListView mListView;
	CountryCodeAdapter adapter;
	
	LoatDataTask loatDataTask;
	private ProgressDialog waitDlg;
	List<CountryCode> allCountryCodeList;
	
	private final static int MSG_FILTER = 1;
	Handler handler;
	/**
	 * The text watcher writes this and the handler reads it, so a delayed search always uses the
	 * latest text.
	 */
	String filter = "";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_countrycode);
		et_searcher_countrycode = (EditText) findViewById(R.id.et_searcher_countrycode);
		countrycode_listview = (AlphabetListView) findViewById(R.id.countrycode_listview);
		mListView = countrycode_listview.getmListView();
	}

	@Override
	public void initData() {
		// The adapter starts with no list until LoatDataTask finishes, which is why getPosition
		// checks for null.
		adapter = new CountryCodeAdapter(this, null);
		countrycode_listview.setAdapter(adapter, 
				alphabetPositionListener);
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_FILTER:
					doSearch(filter);
					break;

				default:
					break;
				}
			}
		};
		
		loatDataTask = new LoatDataTask();
		loatDataTask.execute("");
	}

	@Override
	public void bindEvent() {
		et_searcher_countrycode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				filter = s.toString();
				handler.removeMessages(MSG_FILTER);
				// This debounces the search: typing "8" then "86" within 500 ms removes the first
				// pending message, so only one search runs, for "86".
				handler.sendEmptyMessageDelayed(MSG_FILTER, 500);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the filtered list, so position maps to the row as shown, not
				// to its place in allCountryCodeList.
				CountryCode countryCode = (CountryCode) adapter.getItem(position);
				ConfigService configService = ConfigService.getConfigService();
				configService.setString("NationCode", countryCode.code);
				GlobalVariable.iNationCode = countryCode.code;
				setResult(RESULT_OK);
				CountryCodeActivity.this.finish();
			}
		});
	}
	
	/**
	 * 搜索过滤数据
	 * 
	 * @param key
	 */
	private void doSearch(String key) {
		if (!StringUtil.isEmpty(key)) {
			String s = key.trim();
			ArrayList<CountryCode> tmpList = new ArrayList<CountryCode>();
			for (CountryCode countryCode : allCountryCodeList) {
				if (countryCode.code.contains(s) ||
						countryCode.name.contains(s) || 
						countryCode.pinyin.contains(s.toUpperCase())) {
					tmpList.add(countryCode);
				}
			}
			adapter.setCountryCodeList(tmpList);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setCountryCodeList(allCountryCodeList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the load if the screen closes first, and the dialog is
		// dismissed so it does not outlive the activity.
		if (loatDataTask != null) {
			loatDataTask.cancel(true);
		}
		if (waitDlg != null && waitDlg.isShowing()) {
			waitDlg.dismiss();
		}
	}

	AlphabetListView.AlphabetPositionListener alphabetPositionListener = new AlphabetListView.AlphabetPositionListener() {

		@Override
		public int getPosition(String letter) {
			// This stays -1 when no row starts with the letter or no list has been loaded yet.
			int position = -1;
			List<CountryCode> adapterList = adapter.getCountryCodeList();
			if (adapterList != null) {
				int size = adapterList.size();
				for (int i = 0; i < size; i++) {
					String pinyin = adapterList.get(i).pinyin;
					// This relies on the list being sorted, so the first hit marks the start of
					// that letter's block.
					if (pinyin.startsWith(letter)) {
						position = i;
						break;
					}
				}
			}
			return position;
		}
	};
	
	private class LoatDataTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String[] strArr = getResources().getStringArray(
					R.array.select_country);
			allCountryCodeList = new ArrayList<CountryCode>();
			for (String str : strArr) {
				CountryCode countryCode = new CountryCode();
				// split takes a regex, so "|" is escaped. Each entry needs a name and a code, and
				// an entry without "|" makes ccArr[1] throw.
				String[] ccArr = str.split("\\|");
				countryCode.name = ccArr[0];
				countryCode.code = ccArr[1];
				countryCode.pinyin = PinyinUtil.getPingYin(ccArr[0]).toUpperCase();
				allCountryCodeList.add(countryCode);
			}
			Collections.sort(allCountryCodeList); // 按照拼音排序
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = ProgressDialog.show(CountryCodeActivity.this, null, "正在加载...", true);
			waitDlg.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			waitDlg.dismiss();
			adapter.setCountryCodeList(allCountryCodeList);
			adapter.notifyDataSetChanged();
		}
	}
}
