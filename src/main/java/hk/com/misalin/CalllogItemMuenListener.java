/*
 * Handles taps on the menu shown for a call-log entry: it reads the entry at the adapter's
 * currently checked position in the owning MainActivity. Depending on which menu view was tapped,
 * it dials the number, opens an SMS composer, opens the per-number call history, or opens or adds
 * a contact.
 */
package hk.com.misalin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.CallLogDataBean;

/**
 * Description: 通话记录条目上菜单点击事件监听类
 * 
 */
class CalllogItemMuenListener implements View.OnClickListener
{
    /**
     * Owning activity; its adapterCalllog supplies both the list and the checked index, so that
     * index must point at a valid entry whenever a menu item is tapped.
     */
    private MainActivity mainActivity;
    
    public CalllogItemMuenListener(MainActivity aMainActivity)
    {
        mainActivity = aMainActivity;
    }

    @Override
    public void onClick(View v)
    {
        // The entry is looked up on every click rather than cached, so the action applies to
        // whichever row is checked at tap time.
        CallLogDataBean callLog = mainActivity.adapterCalllog.getListData().get(mainActivity.adapterCalllog.getCurChecked());
        
        switch (v.getId())
        {
            // 拨号
            case R.id.tv_calllog_call:
                PhoneUtil.saveCall(mainActivity, callLog.numberCallLog, callLog.displayNameCallLog);
                break;
                
            //短信
            case R.id.tv_calllog_sms:
                try
                {
                    Intent mInt = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with the smsto: scheme targets messaging apps, with the number
                    // prefilled as the recipient.
                    mInt.setData(Uri.parse("smsto:" + callLog.numberCallLog));
                    mainActivity.startActivity(mInt);
                }
                catch (Exception e)
                {
                    // 没有可处理短信的应用时忽略
                }
                break;
                
            //通话记录明细
            case R.id.tv_calllog_detail:
                Intent intent = new Intent(mainActivity, CallLogDetailByNumberActivity.class);
                intent.putExtra("DisplayName", callLog.displayNameCallLog);
                intent.putExtra("PhoneNumber", callLog.numberCallLog);
                mainActivity.startActivity(intent);
                break;
                
            //保存联系人/添加到联系人
            case R.id.tv_calllog_contact:
                // A non-empty display name sends both the number and the name to the contact
                // detail screen; an empty one hands only the number to the add-contact helper.
                if(StringUtil.isNotEmpty(callLog.displayNameCallLog))
                {
                    Intent contactInt = new Intent(mainActivity, ContactDetailActivity.class);
                    contactInt.putExtra("telnum", callLog.numberCallLog);
                    contactInt.putExtra("displayName", callLog.displayNameCallLog);
                    mainActivity.startActivity(contactInt);
                }
                else
                {
                    //添加到联系人
                    ZLTContactUtil.addContact(mainActivity, callLog.numberCallLog);
                }
                break;
            default:
                break;
        }
    }     
}
