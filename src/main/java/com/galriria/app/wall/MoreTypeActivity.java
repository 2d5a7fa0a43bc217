/*
 * Screen listing all app categories. initView finds the views, and initData hands them to a
 * GetTypeListTask that shows the loading animation, fetches categories and fills the top tiles and
 * grid. onDestroy cancels that task if it has not been cancelled, and the back icon closes the
 * screen.
 */
package com.galriria.app.wall;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.R;

public class MoreTypeActivity extends BaseActivity {
    private RelativeLayout rl_content;
    private LinearLayout lin_anim;
    private LinearLayout ll_toptype_layout;
    private GetTypeListTask task;
    private ImageView anim;
    private MyGridView gridView;
    private ImageView iv_back;

    @Override
    public void initView() {
        setContentView(R.layout.appwall_more_type);
        anim = (ImageView) findViewById(R.id.anim);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        lin_anim = (LinearLayout) findViewById(R.id.lin_anim);
        gridView = (MyGridView) findViewById(R.id.gridView);
        ll_toptype_layout = (LinearLayout) findViewById(R.id.ll_toptype_layout);
        iv_back=(ImageView)findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        // Uses the views found in initView, so initView must run first.
        task = new GetTypeListTask(this,ll_toptype_layout,gridView,rl_content,lin_anim,anim);
        task.execute();
    }

    @Override
    public void bindEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreTypeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from adding views to a destroyed activity.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

}
