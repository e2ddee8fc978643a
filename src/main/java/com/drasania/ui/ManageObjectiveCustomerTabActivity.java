/*
 * Hosts four customer screens as tabs and switches between them with four radio buttons instead of
 * the tab widget's own indicators. onCreate reads the customer and origin tag from the intent,
 * then looks up the buttons, builds the tabs and wires the clicks. That order matters because the
 * listeners and setCurrentTab use both the buttons and tabHost. Each tab activity gets the same
 * bundle holding the customer, and only the fourth, the customer-details screen, also gets "from".
 */
package com.drasania.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.drasania.model.CustomerModel;
import com.drasania.mpcontentcore.R;

public class ManageObjectiveCustomerTabActivity extends TabActivity {

	/**
	 * Tags double as indicator labels; setCurrentTab matches buttons to tabs by these strings.
	 */
	private static final String TAG_TAB01 = "first";
	private static final String TAG_TAB02 = "second";
	private static final String TAG_TAB03 = "third";
	private static final String TAG_TAB04 = "four";
	private TabHost tabHost;
	private RadioButton main_tab_1;
	private RadioButton main_tab_2;
	private RadioButton main_tab_3;
	private RadioButton main_tab_4;

	private CustomerModel customer;
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_objective_customer_manage_tab);
		Intent intent = getIntent();
		customer = (CustomerModel) intent.getSerializableExtra("customer");
		from = intent.getExtras().getString("from");
		initControls();
		initTabs();
		setOnClickListenerOfTabs();
	}

	private void initControls() {
		main_tab_1 = (RadioButton) findViewById(R.id.main_tab_1);
		main_tab_2 = (RadioButton) findViewById(R.id.main_tab_2);
		main_tab_3 = (RadioButton) findViewById(R.id.main_tab_3);
		main_tab_4 = (RadioButton) findViewById(R.id.main_tab_4);
	}

	private void initTabs() {
		tabHost = getTabHost();
		// Any exception while adding tabs is only logged, so tabs after the failing one are
		// missing and the first tab may not be selected.
		try {
			Bundle bundle;
			bundle = new Bundle();
			bundle.putSerializable("customer", customer);
			Intent activityIntent = new Intent(this, AddCustomerInvitationFormActivity.class);
			activityIntent.putExtras(bundle);
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB01).setIndicator(TAG_TAB01).setContent(activityIntent));

			activityIntent = new Intent(this, AddCustomerInterviewFormActivity.class);
			activityIntent.putExtras(bundle);
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB02).setIndicator(TAG_TAB02).setContent(activityIntent));

			activityIntent = new Intent(this, SignedRecordListActivity.class);
			activityIntent.putExtras(bundle);
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB03).setIndicator(TAG_TAB03).setContent(activityIntent));

			activityIntent = new Intent(this, ManageObjectiveCustomerActivity.class);
			activityIntent.putExtras(bundle);
			activityIntent.putExtra("from", from);
			tabHost.addTab(tabHost.newTabSpec(TAG_TAB04).setIndicator(TAG_TAB04).setContent(activityIntent));
			// Opens on the first tab with its radio button checked.
			setCurrentTab(TAG_TAB01);
		} catch (Exception e) {
			Log.d("init tabs", "failed", e);
		}
	}

	private void setOnClickListenerOfTabs() {
		main_tab_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB01);
			}
		});
		main_tab_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB02);
			}
		});
		main_tab_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB03);
			}
		});
		main_tab_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(TAG_TAB04);
			}
		});
	}

	/**
	 * Switches the tab and checks exactly the matching radio button, unchecking the other three;
	 * an unknown tag unchecks all four.
	 */
	private void setCurrentTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
		main_tab_1.setChecked(tag.equals(TAG_TAB01));
		main_tab_2.setChecked(tag.equals(TAG_TAB02));
		main_tab_3.setChecked(tag.equals(TAG_TAB03));
		main_tab_4.setChecked(tag.equals(TAG_TAB04));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards result code 999 and its data to this activity's caller and closes the tab host.
		if(resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}
}
