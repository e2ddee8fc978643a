/*
 * Edits a free-text note prefilled from the "result" extra, with "title" and "parenttitle" shown
 * as headings. The save button in the title bar returns the text under "result" with RESULT_OK.
 * The title back button and the back key finish with RESULT_CANCELED.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drasania.psicore.R;

/**
 * 排班：输入备注
 */
public class MPWS_SubmitTextActivity extends Activity {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpws_submit_text);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		TextView parentTitle = (TextView) findViewById(R.id.mpws_schedule_title);
		content = (EditText) findViewById(R.id.mpws_submit_text);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title.setText(bundle.getString("title"));
			parentTitle.setText(bundle.getString("parenttitle"));
			// A missing "result" gives null text, which leaves the field empty.
			content.setText(bundle.getString("result"));
		}
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		// The right title button is restyled and shown here as the save button.
		rightBtn.setBackgroundResource(R.drawable.btn_style_six);
		rightBtn.setText(R.string.mpws_save);
		rightBtn.setTextColor(Color.BLACK);
		rightBtn.setVisibility(View.VISIBLE);
	}

	private void hideSIP() {
		// Closes the soft keyboard attached to the text field's window before the screen finishes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			hideSIP();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
			hideSIP();
			Intent intent = new Intent();
			// The text is returned as typed, including an empty string.
			intent.putExtra("result", content.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same outcome as the title back button.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
