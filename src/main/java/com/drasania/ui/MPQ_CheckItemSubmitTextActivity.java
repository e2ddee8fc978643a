/*
 * Edits a check item's value as free text, an integer or a decimal and hands the item back to the
 * caller. onCreate picks the layout and keyboard from the item's input and data types, then fills
 * the field with the stored value or the default. The title's right button and the OK button copy
 * only non-empty text into the item before returning. The left title button and the back key
 * return the item as it came in, and Clear just empties the field.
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

import com.drasania.common.BaseApplication;
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.ResoureExchange;

public class MPQ_CheckItemSubmitTextActivity extends Activity {
	private EditText content;
	private MPQ_DynamicItemBean checkItemBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			checkItemBean = (MPQ_DynamicItemBean) extras
					.getSerializable("checkitem");
		}
		// "text" gets the text layout. "input" with "Long" gets a digits-only keyboard, and with
		// "Double" digits plus a decimal point. "input" with any other data type, and any other
		// input type, gets the plain input layout.
		if (checkItemBean.getInputtype().equalsIgnoreCase("text")) {
			setContentView(R.layout.mpq_checkitem_submit_text);
			content = (EditText) findViewById(R.id.mpq_checkitem_submit_text);
		} else if (checkItemBean.getInputtype().equalsIgnoreCase("input")) {
			if (checkItemBean.getDatatype().equalsIgnoreCase("Long")) {
				setContentView(R.layout.mpq_checkitem_submit_int);
				content = (EditText) findViewById(R.id.mpq_checkitem_submit_text);
				content.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Selecting all on focus lets a new number replace the old one without deleting it
				// first.
				content.setSelectAllOnFocus(true);
			} else if (checkItemBean.getDatatype().equalsIgnoreCase("Double")) {
				setContentView(R.layout.mpq_checkitem_submit_float);
				content = (EditText) findViewById(R.id.mpq_checkitem_submit_text);
				content.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				content.setSelectAllOnFocus(true);

			} else // input
			{
				setContentView(R.layout.mpq_checkitem_submit_input);
				content = (EditText) findViewById(R.id.mpq_checkitem_submit_text);

			}
		} else {
			setContentView(R.layout.mpq_checkitem_submit_input);
			content = (EditText) findViewById(R.id.mpq_checkitem_submit_text);
		}
		
		// This follows setContentView so the custom title is in place before titleText and
		// titleRightButton are looked up.
		int customTitleLayoutId=R.layout.mpl_title;
		String style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(style!=null && !"".equals(style)){
			customTitleLayoutId = ResoureExchange.getInstance(this).getLayoutId(style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayoutId);
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(checkItemBean.getProplabel());

		ImageView rightImageButton = (ImageView) findViewById(R.id.titleRightButton);
		rightImageButton.setVisibility(View.INVISIBLE);

		if (checkItemBean != null) {

			if (checkItemBean.getDefaultValue() != null
					&& !checkItemBean.getDefaultValue().equals("")) {
				content.setText(checkItemBean.getDefaultValue());
			}
			// This runs after the default, so a stored value wins over the default; with both
			// empty, the field keeps the layout's own text.
			if (checkItemBean.getPropvalue() != null
					&& !checkItemBean.getPropvalue().equals("")) {
				content.setText(checkItemBean.getPropvalue());
			}
		}

	}

	/**
	 * On clicking the button.
	 * 
	 * @param view
	 */
	public void clickButton(View view) {

		int id = view.getId();
		if (id == R.id.titleRightButton) {
			// Empty text saves nothing and keeps the activity open.
			if (content.getText().toString() != null
					&& !content.getText().toString().equals("")) {
				saveTextToCheckItem();
				backEvent();
			}
		} else if (id == R.id.titleLeftButton) {
			backEvent();
		}

	}

	/**
	 * Sends the item as it stands; only saveTextToCheckItem changes it, so leaving without saving
	 * returns the earlier value.
	 */
	private void backEvent() {

		Intent intent = new Intent();
		// 回传检查内容
		intent.putExtra("checkitem", checkItemBean);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	public void submitClick(View v) {
		int id = v.getId();
		if (id == R.id.mpc_checkitem_submit_button) // ok
		{
			if (content.getText().toString() != null
					&& !content.getText().toString().equals("")) {
				saveTextToCheckItem();
				backEvent();
			}
		} else if (id == R.id.mpc_checkitem_submit_clear) // clear
		{
			// Clears only the field; the item keeps its value until it is saved.
			content.setText("");
		}
	}

	private void saveTextToCheckItem() {
		if (content.getText().toString() != null
				&& !content.getText().toString().equals("")) {
			checkItemBean.setPropvalue(content.getText().toString());
		} else {
			checkItemBean.setPropvalue("");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}
