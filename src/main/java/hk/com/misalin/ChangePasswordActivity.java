/*
 * Lets the signed-in user change the password. The submit handler checks the form fields in a
 * fixed order and shows one centered toast for the first check that fails. Only when all checks
 * pass and a network is available does it start a background task that sends the new password to
 * the server. The task shows a blocking progress dialog, then posts messages to a main-thread
 * handler. The handler closes that dialog and shows either a success dialog that finishes the
 * activity or a failure dialog that leaves the form open. A separate link opens the
 * forgotten-password screen.
 */
package hk.com.misalin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.SetUserPassword;

/**
 * The activity acts as the submit button's click listener itself; the forgotten-password link gets
 * its own anonymous listener.
 */
public class ChangePasswordActivity extends CommonActivity implements View.OnClickListener
{
    
    private EditText   originalPwd;
    private EditText   inputPwd;
    private EditText   confrimPwd;
    private Button     btnSubmit;
    private TextView   forgetPassword;
    private ProgressDialog waitDlg; 
    private TextView tvBefore;
    private TextView tvAfter;
    
    /**
     * Held so onDestroy can cancel a submission still in flight; a new task replaces it on every
     * valid submit.
     */
    ChangePwdTask changePwdTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // initView must run first, because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }
    
    public void initView()
    {
        originalPwd = (EditText) findViewById(R.id.input_original_password);
        inputPwd = (EditText) findViewById(R.id.input_new_password);
        confrimPwd = (EditText) findViewById(R.id.input_confirm_password);
        btnSubmit = (Button) findViewById(R.id.submit_button);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        tvBefore = (TextView) findViewById(R.id.tv_before);
        tvAfter = (TextView) findViewById(R.id.tv_after);
    }
    
    public void initData()
    {
        // Html.fromHtml renders the u tag, so the link text appears underlined.
        forgetPassword.setText(Html.fromHtml("<u>忘记密码</u>"));
        tvBefore.setText("忘记原密码，可通过\"");
        tvAfter.setText("\"获取");
    }
    
    public void initListener()
    {
        btnSubmit.setOnClickListener(this);
        forgetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ChangePasswordActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
            
        });
        
    }

    @Override
    public void onClick(View view)
    {
        // Only the submit button is registered with this listener, so no other view reaches these
        // checks.
        if(btnSubmit == view)
        {
            Resources res = getResources();
            if (StringUtil.isEmpty(originalPwd.getText().toString()))
            {
                Toast toast = Toast.makeText(ChangePasswordActivity.this, res.getString(R.string.chanage_pw_original_cannotnull), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (!originalPwd.getText().toString().equals(GlobalVariable.SessionKey))
            { // 原密码与输入不符
                Toast toast = Toast.makeText(ChangePasswordActivity.this, res.getString(R.string.chanage_pwd_input_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (StringUtil.isEmpty(inputPwd.getText().toString()))
            {
                Toast toast = Toast.makeText(ChangePasswordActivity.this, res.getString(R.string.chanage_pwd_input_cannotnull), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (StringUtil.isEmpty(confrimPwd.getText().toString()))
            {
                Toast toast = Toast.makeText(ChangePasswordActivity.this, res.getString(R.string.chanage_pwd_confirm_cannotnull), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (!confrimPwd.getText().toString().equals(inputPwd.getText().toString()))
            {
                Toast toast = Toast.makeText(ChangePasswordActivity.this, res.getString(R.string.chanage_pwd_disparate), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else
            {
                if (NetworkUtil.isNetworkAvailable())
                {
                    changePwdTask = new ChangePwdTask();
                    // The empty-string argument is not used; doInBackground reads the password
                    // from the confirm field instead.
                    changePwdTask.execute("");
                }
                else
                {
                    ToastUtil.show(ChangePasswordActivity.this, R.string.net_not_available);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        if (changePwdTask != null)
        {
            // cancel(true) interrupts the background call if it is running, and AsyncTask then
            // skips onPostExecute, so no result dialog is shown on a destroyed activity.
            changePwdTask.cancel(true);
        }
        super.onDestroy();
    }
    private class ChangePwdTask extends AsyncTask<String, String, Boolean>
    {
        /**
         * Kept as a field so onPostExecute can read the server's result code after doSubmit
         * returns.
         */
        SetUserPassword remoter = null;
        @Override
        protected Boolean doInBackground(String... params)
        {
            remoter = new SetUserPassword(ChangePasswordActivity.this);
            // Sends the confirm field's text; onClick only starts the task after checking that
            // this text equals the new-password field.
            return remoter.doSubmit(confrimPwd.getText().toString());
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            waitDlg = ProgressDialog.show(ChangePasswordActivity.this,
                    null, getResources().getString(R.string.chanage_pwd_submiting), true);
            waitDlg.show();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Message 1 is queued before message 2 or 3 on the same handler, so the progress
            // dialog closes before the result dialog opens. Success needs both a true return and a
            // result code of 0, so a reply with any other code is handled as a failure.
            handler.sendEmptyMessage(1);
            if (result && remoter.getResult().iCode == 0)
                handler.sendEmptyMessage(2);
            else
                handler.sendEmptyMessage(3);
        }
    }
    /**
     * Created during activity construction on the main thread, so the dialogs below are built on
     * the UI thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            final Resources res = getResources();
            switch (msg.what)
            {
                // 关闭等待窗
                case 1:
                    if (waitDlg != null)
                    {
                        waitDlg.dismiss();
                    }
                    break;
                // 修改密码成功
                case 2:
                    new AlertDialog.Builder(ChangePasswordActivity.this)
                            .setTitle(res.getString(R.string.app_common_prompt))
                            .setMessage(res.getString(R.string.change_pwd_submitsucceed))
                            .setPositiveButton(R.string.app_common_confirm, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    // Confirming the success dialog also closes this screen.
                                    finish();
                                }
                            }).show();
                    break;
                // 修改密码失败
                case 3:
                    new AlertDialog.Builder(ChangePasswordActivity.this)
                            .setTitle(res.getString(R.string.app_common_netexception))
                            .setMessage(res.getString(R.string.change_pwd_submitfailed))
                            .setPositiveButton(R.string.app_common_confirm, new DialogInterface.OnClickListener()
                            {
                                // An empty callback lets the button simply dismiss the dialog,
                                // keeping the user on the form to try again.
                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {

                                }
                            }).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
