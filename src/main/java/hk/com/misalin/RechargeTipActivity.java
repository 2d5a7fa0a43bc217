/*
 * Shows the static recharge tip layout, setting the content view before the base onCreate runs.
 */
package hk.com.misalin;

import android.os.Bundle;

public class RechargeTipActivity extends CommonActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recharge_tip);
        super.onCreate(savedInstanceState);
    }
}
