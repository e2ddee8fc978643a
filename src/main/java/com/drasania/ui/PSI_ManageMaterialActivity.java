/*
 * Shows a fixed three-entry menu of material management screens for one outlet and opens the
 * chosen one. The outlet extras read in onCreate are forwarded to the picked screen, which is
 * always started with request code 51. When a started screen finishes with result code 999, this
 * screen returns that code and its data to its own caller and closes as well.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.PSI_ManageMaterialAdapter;
import com.drasania.model.PSI_MaterialProductBean;
import com.drasania.psicore.R;

import java.util.ArrayList;

public class PSI_ManageMaterialActivity extends Activity {
	private ListView manage_listview;
	private int outletid;
	private String outletname;
	private long outletcategory;
	private String outletcategoryname;
	private String outletchannel;
	private String outletchannelname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_managematerial_listview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) this.findViewById(R.id.customer_title);
		
		//get data
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname");
		}
		// The title is the outlet name, which is null when there is no bundle or no such key.
		title.setText(outletname);
		
		Button back = (Button) findViewById(R.id.customer_title_back_btn);
		back.setVisibility(View.VISIBLE);
		
		//get list view
		manage_listview = (ListView) findViewById(R.id.manage_listview);
		// The entries are built in place with outletid. Clicks are dispatched by list position,
		// not by the bean's first constructor argument.
		ArrayList<PSI_MaterialProductBean> phoneList = new ArrayList<PSI_MaterialProductBean>();
		PSI_MaterialProductBean bean1 = new PSI_MaterialProductBean(1,"1.门店展示位",outletid);
		PSI_MaterialProductBean bean2 = new PSI_MaterialProductBean(2,"2.机模管理",outletid);
		PSI_MaterialProductBean bean3 = new PSI_MaterialProductBean(2,"3.样机管理",outletid);
		phoneList.add(bean1);
		phoneList.add(bean2);
		phoneList.add(bean3);
		manage_listview.setAdapter(new PSI_ManageMaterialAdapter(PSI_ManageMaterialActivity.this, R.layout.psi_managematerial_listview_item, phoneList));
		
		manage_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				gotoManage(arg2);
			}
		});
		
	}

	/**
	 * Position 0 opens PSI_OutletShowNumberActivity with the four outlet fields only; positions 1
	 * and 2 also pass outletchannel. Any other index does nothing.
	 */
	private void gotoManage(int index) {
		if (index == 0) {
			Intent intent = new Intent(PSI_ManageMaterialActivity.this,PSI_OutletShowNumberActivity.class);
			intent.putExtra("outletid", outletid);
			intent.putExtra("outletname", outletname);
			intent.putExtra("outletcategory", outletcategory);
			intent.putExtra("outletcategoryname", outletcategoryname);
			startActivityForResult(intent, 51);
		}else if(1 == index){
			Intent intent = new Intent(PSI_ManageMaterialActivity.this, PSI_ManagePhoneModelActivity.class);
			intent.putExtra("outletid", outletid);
			intent.putExtra("outletname", outletname);
			intent.putExtra("outletcategory", outletcategory);
			intent.putExtra("outletcategoryname", outletcategoryname);
			intent.putExtra("outletchannel", outletchannel);
			startActivityForResult(intent, 51);
		}else if(2 == index){
			Intent intent = new Intent(PSI_ManageMaterialActivity.this, PSI_ManagePhoneSampleActivity.class);
			intent.putExtra("outletid", outletid);
			intent.putExtra("outletname", outletname);
			intent.putExtra("outletcategory", outletcategory);
			intent.putExtra("outletcategoryname", outletcategoryname);
			intent.putExtra("outletchannel", outletchannel);
			startActivityForResult(intent, 51);
		}
	}

	public void backClick(View target) {
		int viewid = target.getId();
		// Only the title bar's back button closes the screen, with RESULT_OK.
		if (viewid == R.id.customer_title_back_btn) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Only result code 999 is acted on; RESULT_OK or any other code leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen asked to close the whole flow; pass the result up
		if(resultCode == 999){
			setResult(resultCode, data);
			finish();
		}
	}

}
