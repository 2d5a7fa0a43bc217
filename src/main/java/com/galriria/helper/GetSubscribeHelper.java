/*
 * Creating the helper immediately starts a background task that asks GetSubscribeList to fetch the
 * subscribe list. Back on the main thread, if the fetch failed, the shared
 * GlobalVariable.subscribeList is refilled from SubscribeDB; the listener is then notified and
 * every entry is logged. Callers should read the shared list only after getDataComplete fires.
 */
package com.galriria.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.galriria.common.utils.LogUtil;
import com.galriria.db.SubscribeDB;
import com.galriria.rmi.GetSubscribeList;
import com.galriria.rmi.bean.SubscribeBean;

public class GetSubscribeHelper {
    private Context context;
    private GetDataListener gDataListener;

    public GetSubscribeHelper(Context context, GetDataListener gDataListener) {
        this.context = context;
        this.gDataListener = gDataListener;
        // The task starts inside the constructor, so both fields must be assigned first, because
        // doInBackground reads context.
        new GetSubscribeListTask().execute();
    }

    class GetSubscribeListTask extends AsyncTask<Boolean, Boolean, Boolean> {
        GetSubscribeList subscribeList;


        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Only the Boolean result of doSubmit is used; the task's parameters go unused.
            subscribeList = new GetSubscribeList(context);
            return subscribeList.doSubmit();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // 返回true，表示访问网络获取数据成功
                LogUtil.i("\u83b7\u53d6\u6570\u636e\u6210\u529f\uff0c\u8ba2\u9605\u5217\u8868\u66f4\u65b0\u5230\u6700\u65b0\u7248");
            } else {
                // 返回false，表示访问网络获取数据失败，使用本地数据库中的数据

                LogUtil.e("\u83b7\u53d6\u5931\u8d25\uff0c\u8ba2\u9605\u5217\u8868\u4f7f\u7528\u672c\u5730\u6570\u636e\u5e93");
                // Clearing before addAll keeps database rows from being appended after stale
                // entries.
                GlobalVariable.subscribeList.clear();
                GlobalVariable.subscribeList.addAll(SubscribeDB.getSubscribeList(context));
            }
            // The callback fires after either branch, and a null listener is simply skipped.
            if (gDataListener != null) {
                gDataListener.getDataComplete();
            }
            for (SubscribeBean subscribeBean : GlobalVariable.subscribeList) {
                LogUtil.i(subscribeBean.toString());
            }
        }
    }


    public interface GetDataListener {
        void getDataComplete();
    }
}
