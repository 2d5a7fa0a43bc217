/*
 * Collects a prepaid card's number and password for one of four card kinds chosen by the launching
 * intent, and submits them as a recharge request. initView binds the widgets. initData reads the
 * intent's rechargetype and cardAmount to set the titles, the counter hints and the spinner's
 * starting amount. bindEvent keeps cardAmount in step with the spinner and refreshes the live
 * length counters as the user types. A submit click checks both fields and the network, then
 * CardRechargeTask runs AccountRecharge.doSubmit off the UI thread behind a progress dialog and
 * turns its outcome into a message dialog, returning result code 10 and finishing only on success.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.rmi.AccountRecharge;

public class RechargeCardInputActivity extends BaseActivity {
    EditText et_recharge_password;
    EditText et_rechargea_number;
    Spinner spinner;
    TextView tv_title_cardtype;
    TextView tv_cardtype_tip;
    TextView tv_number_tip;
    TextView tv_pwd_tip;
    TextView choose_title;
    /**
     * Card kind from the intent. Values 1 to 4 select the title, tips and counter maxima; 0, the
     * default when the extra is absent, leaves the laid-out texts and makes both text watchers do
     * nothing.
     */
    int rechargeType = 0;
    /**
     * Face value in yuan passed to doSubmit; it is seeded from the intent and then overwritten by
     * the spinner listener whenever it reports a position.
     */
    int cardAmount = 0;
    private ProgressDialog waitDlg;
    /**
     * Opaque ARGB colour that getColorText applies to the typed count.
     */
    private final int orangeColor = 0xffe86f04;
    /**
     * Scratch buffer shared by both text watchers; each watcher clears it before building its own
     * counter string, so no text carries over between them.
     */
    StringBuilder builder=new StringBuilder();

    /**
     * Holds only the most recently started task, which is what onDestroy cancels.
     */
    CardRechargeTask rechargeTask=null;

    @Override
    public void initView()
    {
        // These lookups must happen before initData and bindEvent, which dereference every one of
        // these views.
        setContentView(R.layout.activity_recharge_cardinput);
        tv_title_cardtype = (TextView)findViewById(R.id.tv_title_cardtype);
        et_rechargea_number = (EditText)findViewById(R.id.et_rechargea_number);
        et_recharge_password = (EditText)findViewById(R.id.et_recharge_password);
        tv_cardtype_tip = (TextView)findViewById(R.id.tv_cardtype_tip);
        tv_number_tip = (TextView)findViewById(R.id.tv_number_tip);
        choose_title=(TextView)findViewById(R.id.choose_title);
        tv_pwd_tip = (TextView)findViewById(R.id.tv_pwd_tip);
        spinner = (Spinner)findViewById(R.id.sp_amount);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        rechargeType = intent.getIntExtra("rechargetype", 0);
        cardAmount=intent.getIntExtra("cardAmount",0);
        LogUtil.i("cardAmount:"+cardAmount);
        // Type 1 cards offer no amount choice, so the spinner and its heading are hidden; the
        // spinner is still filled and given a selection below.
        if(1==rechargeType){
            spinner.setVisibility(View.GONE);
            choose_title.setVisibility(View.GONE);
        }
        // Entry order must match the position-to-amount switch in bindEvent; reordering one
        // without the other sends the wrong amount.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        arrayAdapter.add("10元");
        arrayAdapter.add("20元");
        arrayAdapter.add("30元");
        arrayAdapter.add("50元");
        arrayAdapter.add("100元");
        arrayAdapter.add("200元");
        arrayAdapter.add("500元");
        spinner.setAdapter(arrayAdapter);
        // Maps the requested amount to its list position, e.g. 100 selects position 4. Any value
        // not in the list, including 0 when the extra is missing, falls back to index 3 (50元).
        switch (cardAmount)
        {
            case 10:
                spinner.setSelection(0);
                break;
            case 20:
                spinner.setSelection(1);
                break;
            case 30:
                spinner.setSelection(2);
                break;
            case 50:
                spinner.setSelection(3);
                break;
            case 100:
                spinner.setSelection(4);
                break;
            case 200:
                spinner.setSelection(5);
                break;
            case 500:
                spinner.setSelection(6);
                break;
            default:
                spinner.setSelection(3);
                break;
        }
        LogUtil.writeLog("rechargeType:" + rechargeType);
        // Sets the title, hint text and starting counters per card type. The maxima shown here
        // must match those rebuilt by the text watchers, e.g. type 2 uses a 17-character number
        // and an 18-character password.
        switch (rechargeType)
        {
            case 1:
                tv_title_cardtype.setText("小苹果电话卡充值");
                tv_cardtype_tip.setText(R.string.recharge_savecall_tip);
                tv_number_tip.setText("(0/12)");
                tv_pwd_tip.setText("(0/8)");
                break;
            case 2:
                tv_title_cardtype.setText("移动卡充值");
                tv_cardtype_tip.setText(R.string.recharge_mobile_tip);
                tv_number_tip.setText("(0/17)");
                tv_pwd_tip.setText("(0/18)");
                break;
            case 3:
                tv_title_cardtype.setText("联通卡充值");
                tv_cardtype_tip.setText(R.string.recharge_unicom_tip);
                tv_number_tip.setText("(0/15)");
                tv_pwd_tip.setText("(0/19)");
                break;
            case 4:
                tv_title_cardtype.setText("电信卡充值");
                tv_cardtype_tip.setText(R.string.recharge_telecom_tip);
                tv_number_tip.setText("(0/19)");
                tv_pwd_tip.setText("(0/18)");
                break;
            default:
                break;
        }
        // Fresh buffer for the watchers registered in bindEvent.
        builder=new StringBuilder();
    }

    @Override
    public void bindEvent()
    {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            // Turns the chosen position back into yuan using the list order from initData, e.g.
            // position 5 gives 200; positions outside 0 to 6 leave cardAmount unchanged.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                switch (position)
                {
                    case 0:
                        cardAmount=10;
                        break;
                    case 1:
                        cardAmount=20;
                        break;
                    case 2:
                        cardAmount=30;
                        break;
                    case 3:
                        cardAmount=50;
                        break;
                    case 4:
                        cardAmount=100;
                        break;
                    case 5:
                        cardAmount=200;
                        break;
                    case 6:
                        cardAmount=500;
                        break;
                    default:
                        break;
                }
            }
        });
        et_rechargea_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String number=s.toString();
                builder.delete(0, builder.length());
                switch (rechargeType){
                    case 1:
                        builder.append("("+number.length()+"/12)");
                        tv_number_tip.setText(getColorText(builder.toString()));
                        break;
                    case 2:
                        builder.append("("+number.length()+"/17)");
                        tv_number_tip.setText(getColorText(builder.toString()));
                        break;
                    case 3:
                        builder.append("("+number.length()+"/15)");
                        tv_number_tip.setText(getColorText(builder.toString()));
                        break;
                    case 4:
                        builder.append("("+number.length()+"/19)");
                        tv_number_tip.setText(getColorText(builder.toString()));
                        break;
                    default:
                        break;
                }
            }
        });
        et_recharge_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Same scheme as the number counter, but with the password maxima of 8, 18, 19 and 18
            // for types 1 to 4.
            @Override
            public void afterTextChanged(Editable s) {
                String pwd=s.toString();
                builder.delete(0, builder.length());
                switch (rechargeType){
                    case 1:
                        builder.append("("+pwd.length()+"/8)");
                        tv_pwd_tip.setText(getColorText(builder.toString()));
                        break;
                    case 2:
                        builder.append("("+pwd.length()+"/18)");
                        tv_pwd_tip.setText(getColorText(builder.toString()));
                        break;
                    case 3:
                        builder.append("("+pwd.length()+"/19)");
                        tv_pwd_tip.setText(getColorText(builder.toString()));
                        break;
                    case 4:
                        builder.append("("+pwd.length()+"/18)");
                        tv_pwd_tip.setText(getColorText(builder.toString()));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Checks run in order: an empty number is reported before an empty password, and the network
     * is checked only after both fields pass. Each click that passes all checks starts a new
     * CardRechargeTask.
     */
    public void doClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_recharge_submit:
                if (StringUtil.isEmpty(et_rechargea_number.getText().toString())) {
                    ToastUtil.show(this, R.string.recharge_cardno_cannotnull);
                    break;
                }
                if (StringUtil.isEmpty(et_recharge_password.getText().toString())) {
                    ToastUtil.show(this, R.string.recharge_cardpwd_cannotnull);
                    break;
                }
                if(NetworkUtil.isNetworkAvailable()){
                    rechargeTask=new CardRechargeTask();
                    // The string argument is ignored by doInBackground.
                    rechargeTask.execute("");
                }else{
                    ToastUtil.show(this,R.string.net_not_available);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(rechargeTask!=null)
        {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask skips
            // onPostExecute, so no dialog is shown on a destroyed activity.
            rechargeTask.cancel(true);
        }
    }

    /**
     * Runs the recharge off the UI thread. accountRecharge is created in doInBackground and read
     * again in onPostExecute to obtain the result code.
     */
    private class CardRechargeTask extends AsyncTask<String,String,Boolean>{
        AccountRecharge accountRecharge=null;
        @Override
        protected Boolean doInBackground(String... params) {
            accountRecharge=new AccountRecharge(RechargeCardInputActivity.this);
            // Sends cardAmount and the card type narrowed to a byte. Both are read when the
            // background work runs, not when the task was created.
            return accountRecharge.doSubmit(cardAmount,(byte)rechargeType,
                    et_rechargea_number.getText().toString(), et_recharge_password.getText().toString());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog with no title, kept up until onPostExecute dismisses it.
            waitDlg = ProgressDialog.show(RechargeCardInputActivity.this, null, getResources().getString(R.string.recharge_submiting), true);
            waitDlg.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            waitDlg.dismiss();
            // A false return shows the generic failure message. Otherwise iResult chooses between
            // success, five card-specific messages and the generic failure.
            if(!result){
                MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, getResources().getString(R.string.recharge_failed),"");
                msgDialog.show();
            }else{
                int retCode=accountRecharge.getResult().iResult;
                if(retCode==0){
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, getResources().getString(R.string.recharge_succeed),"");
                    // Only the success dialog ends the activity: dismissing it returns result code
                    // 10 to the caller and finishes. Every failure dialog leaves the form open for
                    // another attempt.
                    msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.writeLog("onDismiss");
                            setResult(10);
                            finish();
                        }
                    });
                    msgDialog.show();
                // card-specific result codes returned by the recharge request
                }else if(1073741825==retCode){
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, "充值卡无效","");
                    msgDialog.show();
                }else if(1073741833==retCode){
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, "该卡已充值","");
                    msgDialog.show();
                }else if(1073741842==retCode){
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, "该卡已过期","");
                    msgDialog.show();
                }else if(1073741840==retCode){
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, "该卡只限新用户使用","");
                    msgDialog.show();
                }else if(1073741841==retCode){
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, "该用户已体验，可切换其它账户充值","");
                    msgDialog.show();
                }else{
                    MessageDialog msgDialog=new MessageDialog(RechargeCardInputActivity.this, getResources().getString(R.string.recharge_failed),"");
                    msgDialog.show();
                }
            }
        }
    }

    // colours the typed-length part of a "(n/max)" counter
    private SpannableString getColorText(String text){
        // Colours from index 1 up to the slash, e.g. "(12/17)" has its slash at 3, so "12" turns
        // orange. The text must contain a slash after index 1, which every counter string built in
        // this class does.
        SpannableString span=new SpannableString(text);
        int pos=text.indexOf("/");
        CharacterStyle style=new ForegroundColorSpan(orangeColor);
        span.setSpan(style, 1, pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }
}
