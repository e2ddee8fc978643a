// Stand-in for the Umeng community SDK's entry screen (com.umeng.community.example.MPCommunityActivity): says the community service is not available.
package com.umeng.community.example;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.comm.core.sdkmanager.LocationSDKManager;
import com.umeng.comm.ui.location.DefaultLocationImpl;

/**
 * 友盟社区入口：社区服务不可用，显示标题和社区定位得到的位置
 */
public class MPCommunityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title_txt = new TextView(this);
		title_txt.setGravity(Gravity.CENTER);
		title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title_txt.setText(getIntent().getStringExtra("title"));
		layout.addView(title_txt);

		StringBuilder msg = new StringBuilder("社区服务暂不可用");
		DefaultLocationImpl locationImpl = LocationSDKManager.getInstance().getCurrentSDK();
		if (locationImpl != null) {
			Location location = locationImpl.getLastLocation(this);
			if (location != null) {
				msg.append("\n当前位置：").append(location.getLatitude())
						.append(", ").append(location.getLongitude());
			}
		}
		TextView msg_txt = new TextView(this);
		msg_txt.setPadding(0, padding, 0, 0);
		msg_txt.setText(msg);
		layout.addView(msg_txt);

		setContentView(layout);
	}
}
