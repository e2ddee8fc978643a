/*
 * Collects a code, a status and a remark, checks the code, and hands all three back to the calling
 * screen as result extras. onCreate reads the caller's list of codes already entered and fills the
 * status spinner with two labels. saveclick runs the checks in order: empty, then length, then
 * characters, then duplicate. Each failed check shows a toast and keeps the screen open. On
 * success it sets RESULT_OK with extras "imei", "status" and "remark" and finishes.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.psicore.R;
import com.drasania.view.MyToast;

import java.util.ArrayList;

public class PSI_AddMaterailImeiActivity extends Activity {

	private TextView imei_txt;
	private Spinner imei_state_box;
	private TextView imei_remark_txt;
	/**
	 * Codes the caller has already entered, read from the "imeilist" extra; when null or empty,
	 * saveclick treats every code as new.
	 */
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 打開標題
		setContentView(R.layout.psi_manage_imei);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title); // 設置自定義標題

		TextView title = (TextView) this.findViewById(R.id.customer_title);

		title.setText(R.string.title_add_phone);

		list = (ArrayList<String>) this.getIntent().getSerializableExtra(
				"imeilist");

		Button backBtn = (Button) this.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		Button rightBtn = (Button) this
				.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);

		imei_txt = (EditText) this.findViewById(R.id.imei_txt);

		imei_state_box = (Spinner) this.findViewById(R.id.imei_state_box);
		// The order of these two labels matters: saveclick maps spinner position 0 to status "1"
		// and any other position to "2".
		String[] strs = { this
				.getString(R.string.managematerail_imei_status), this
				.getString(R.string.managematerail_imei_status2) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		imei_state_box.setAdapter(adapter);

		imei_remark_txt = (EditText) this.findViewById(R.id.imei_remark_txt);

	}

	/**
	 * Runs only for the save button's id; every failed check returns early and leaves the activity
	 * open.
	 */
	public void saveclick(View view) {
		if (view.getId() == R.id.save_imei_btn) {
			// 檢查空
			if (imei_txt.getText().toString() == null
					|| imei_txt.getText().toString().equals("")) {
				MyToast.makeText(this,
						R.string.psi_imei_blank_msg,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 檢查長度
			if (imei_txt.getText().toString().length() < 13
					|| imei_txt.getText().toString().length() > 20) {
				MyToast.makeText(this,
						R.string.psi_imei_length_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 檢查内容
			if (!imei_txt.getText().toString().matches("^[A-Za-z0-9]{13,20}$")) {
				MyToast.makeText(this,
						R.string.psi_imei_length_invalid,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// save ends true only if no list entry equals the text exactly, and equals is
			// case-sensitive: with list ["ABC1234567890"], entering "ABC1234567890" sets false and
			// breaks, while "abc1234567890" leaves save true.
			boolean save = false;
			if (list != null && list.size() > 0) {
				String imei = imei_txt.getText().toString();
				for (int i = 0; i < list.size(); i++) {
					String img = list.get(i);
					if (img.equals(imei)) {
						save = false;
						break;
					} else {
						save = true;
					}
				}
			} else {
				save = true;
			}

			if (save) {
				String imei = imei_txt.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("imei", imei);
				if (imei_state_box.getSelectedItemPosition() == 0) {
					intent.putExtra("status", "1");
				} else {
					intent.putExtra("status", "2");
				}
				intent.putExtra("remark", imei_remark_txt.getText().toString());
				// The caller gets these extras together with RESULT_OK in its activity result.
				setResult(RESULT_OK, intent);
				
				finish();
			} else {
				// The dialog only tells the user about the duplicate; its button does not save,
				// and the screen stays open for editing.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.simpledialog_title))
						.setMessage(getString(R.string.managematerail_addimei_notice))
						.setPositiveButton(
								getString(R.string.button_save),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int i) {
										imei_txt.setFocusable(true);
										
										return;
									}
								}).show();

			}
		}
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			// Also reports RESULT_OK, but with no data intent, so this result carries no "imei"
			// extra.
			setResult(RESULT_OK);
			finish();
		}
	}

}
