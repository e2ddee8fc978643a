/*
 * Edits the status and remark of one IMEI and hands them back through the result intent. onCreate
 * shows the passed IMEI in a non-focusable field, maps the incoming status onto a two-entry
 * spinner and fills the remark; saveclick maps the spinner back to "1" or "2" and finishes with
 * RESULT_OK. backClick also returns RESULT_OK but with no intent, so callers tell save from back
 * by whether data is present.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasania.psicore.R;

/**
 * @see 渠道销售管理->手机串码修改->状态修改
 *
 */
public class PSI_ModifyMaterialImeiActivity extends Activity { 

	private String imei;
	private String status;
	private String remark;
	
	private TextView imei_txt;
	private Spinner imei_state_box;
	private TextView imei_remark_txt;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.psi_manage_imei);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) findViewById(R.id.customer_title);

		title.setText(R.string.title_modify_phone); 
 
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imei = bundle.getString("imei");
			status = bundle.getString("status");
			remark = bundle.getString("remark");
		}
		
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);  

		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);  

		imei_txt = (EditText) findViewById(R.id.imei_txt); 
		// Not focusable, so the IMEI returned on save is normally the one passed in.
		imei_txt.setFocusable(false);
		imei_txt.setText(imei);
		imei_state_box = (Spinner) findViewById(R.id.imei_state_box);
		String[] methods = {getString(R.string.managematerail_imei_status),getString(R.string.managematerail_imei_status2)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, methods);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		imei_state_box.setAdapter(adapter);
		
		// Only "1" selects the first entry; null or any other value selects the second, so saving
		// without changes turns an unknown status into "2".
		if(status!=null && status.equals("1") )imei_state_box.setSelection(0);
		else imei_state_box.setSelection(1);
		
		imei_remark_txt = (EditText) findViewById(R.id.imei_remark_txt); 
		imei_remark_txt.setText(remark);
	}
	
	public void saveclick(View v){
		if (v.getId() == R.id.save_imei_btn) { 
			Intent it = new Intent();
			it.putExtra("imei", imei_txt.getText().toString());
			// Position 0 gives "1"; the default branch also catches no selection (-1), which
			// returns "2".
			switch(imei_state_box.getSelectedItemPosition()){
			case 0:
				it.putExtra("status","1");
				break;
			case 1:
			default:
				it.putExtra("status","2");
			}
			it.putExtra("remark",imei_remark_txt.getText().toString());
			setResult(RESULT_OK, it);
			finish();
		}
	}
	
	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
