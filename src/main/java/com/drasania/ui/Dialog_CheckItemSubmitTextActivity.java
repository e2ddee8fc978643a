/*
 * Edits a check item's value as free text or a number and returns the item to the caller under the
 * "checkitem" extra. onCreate picks the layout and keyboard type from the item's input type and
 * data type. It then fills the field with the default value, replaced by the existing propvalue
 * when that is non-empty. The save paths copy the field into propvalue only when the field is
 * non-empty, while the back paths return the item without reading the field.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;

public class Dialog_CheckItemSubmitTextActivity extends Activity {
	private DynamicItemBean checkItemBean;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
		}

		// Layout choice: "text" gets the text layout. "input" gets digits only with datatype
		// "Long", digits plus a decimal point with "Double", and the plain input layout otherwise.
		// Any other input type also falls back to the plain input layout, and all of these layouts
		// are read through the same EditText id.
		if (checkItemBean.getInputtype().equalsIgnoreCase("text")) {
			setContentView(R.layout.dialog_checkitem_submit_text);
			content = (EditText) findViewById(R.id.mpc_checkitem_submit_text);
		} else if (checkItemBean.getInputtype().equalsIgnoreCase("input")) {
			if (checkItemBean.getDatatype().equalsIgnoreCase("Long")) {
				setContentView(R.layout.dialog_checkitem_submit_int);
				content = (EditText) findViewById(R.id.mpc_checkitem_submit_text);
				content.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Selecting all on focus lets a pre-filled number be typed over directly.
				content.setSelectAllOnFocus(true);
			} else if (checkItemBean.getDatatype().equalsIgnoreCase("Double")) {
				setContentView(R.layout.dialog_checkitem_submit_float);
				content = (EditText) findViewById(R.id.mpc_checkitem_submit_text);
				content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				content.setSelectAllOnFocus(true);
			} else {
				setContentView(R.layout.dialog_checkitem_submit_input);
				content = (EditText) findViewById(R.id.mpc_checkitem_submit_text);
			}
		} else {
			setContentView(R.layout.dialog_checkitem_submit_input);
			content = (EditText) findViewById(R.id.mpc_checkitem_submit_text);
		}

		TextView titletext = (TextView) findViewById(R.id.titleText);
		titletext.setText(checkItemBean.getProplabel());
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		// The title-bar save button is hidden, so saving goes through the submit button handled in
		// submitClick.
		titleRightButton.setVisibility(View.INVISIBLE);

		// 设置当前默认值
		if (checkItemBean != null) {
			if (checkItemBean.getDefaultValue() != null 
					&& !checkItemBean.getDefaultValue().equals("")) {
				content.setText(checkItemBean.getDefaultValue());
			}
			
			// 如果有值就带入
			if (checkItemBean.getPropvalue() != null
					&& !checkItemBean.getPropvalue().equals("")) {
				content.setText(checkItemBean.getPropvalue());
			}
		}
	}

	public void clickButton(View v) {
		if (v.getId() == R.id.titleRightButton) {// 保存
			// With an empty field the tap is ignored and the screen stays open.
			if (content.getText().toString() != null
					&& !content.getText().toString().equals("")) {
				saveTextToCheckItem();
				backEvent();
			}
		} else if (v.getId() == R.id.titleLeftButton) {// 返回
			backEvent();
		}
	}

	/**
	 * Returns the item as it stands, so from the back key or left button any text typed since the
	 * last save is not written to it.
	 */
	private void backEvent() {
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, intent);
		Dialog_CheckItemSubmitTextActivity.this.finish();
	}

	public void submitClick(View v) {
		if (v.getId() == R.id.mpc_checkitem_submit_button) {
			if (content.getText().toString() != null
					&& !content.getText().toString().equals("")) {
				saveTextToCheckItem();
				backEvent();
			}
		} else if (v.getId() == R.id.mpc_checkitem_submit_clear) {
			// Clearing only empties the field; propvalue keeps its previous value until a
			// non-empty save.
			content.setText("");
		}
	}

	/** 保存输入的值到 checkitem 中 */
	private void saveTextToCheckItem() {
		if (content.getText().toString() != null
				&& !content.getText().toString().equals("")) {
			checkItemBean.setPropvalue(content.getText().toString());
		} else {
			checkItemBean.setPropvalue("");
		}
	}

	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the caller gets RESULT_OK with the item instead of the default
		// cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
