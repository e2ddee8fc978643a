/*
 * Search entry screen that themes its custom title and background from application meta-data and
 * hands a non-empty keyword to MP_SharingSearchActivity. The "onlyshowdesc" and "nolimitquiz"
 * extras it receives are forwarded to the search unchanged. Pressing the keyboard action runs the
 * same search as the search button. A result code of 999 from the search is passed back to this
 * screen's caller. The back key and the left title button both finish with RESULT_OK.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.mplcore.R;
import com.drasania.utils.ResoureExchange;

public class MP_SharingSearchHomeActivity extends Activity {

	private EditText etSearch;
	private String onlyShowDesc, noLimitQuiz;
	private ImageView search_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sharing_search_home);

		int layout_title = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			layout_title = ResoureExchange.getInstance(this).getLayoutId(
					titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout_title);

		TextView title = (TextView) findViewById(R.id.titleText);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			onlyShowDesc = bundle.getString("onlyshowdesc");
			noLimitQuiz = bundle.getString("nolimitquiz");

			String titlestr = bundle.getString("title");

			if (titlestr != null) {
				title.setText(titlestr);
			}
		}

		ImageView leftBtn = (ImageView) findViewById(R.id.titleLeftButton);
		String titleTheme = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_btn_color");
		String leftResId = "icon_menu";
		// A theme value is added as a suffix, so "blue" gives the drawable name "icon_menu_blue".
		// Without a theme the name stays "icon_menu".
		if (titleTheme != null && !titleTheme.equals("")) {
			leftResId = leftResId + "_" + titleTheme;
		}
		leftBtn.setImageResource(ResoureExchange.getInstance(this)
				.getDrawableId(leftResId));

		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);

		search_bg = (ImageView) findViewById(R.id.search_bg);
		String customBg = BaseApplication.instance
				.getMetaDataValueFromAppByKey("sharing_searchhome_bg");
		// A missing or empty meta value keeps the layout's own background.
		if (customBg != null && !customBg.equals("")) {
			search_bg.setImageResource(ResoureExchange.getInstance(this)
					.getDrawableId(customBg));
		}

		etSearch = (EditText) findViewById(R.id.key_txt);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action, whatever its id, clears focus, hides the keyboard and runs
				// the search, and the event is consumed.
				etSearch.clearFocus();
				hideSIP(etSearch);
				searchButton(etSearch);
				return true;
			}
		});

	}

	/**
	 * 收起输入法键盘
	 * 
	 * @param editText
	 */
	private void hideSIP(EditText editText) {
		// Flags 0 hides the keyboard with no extra conditions.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void backEvent(Intent intent) {

		// A null intent sends RESULT_OK with no data.
		if (intent != null) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_OK);
		}

		finish();
	}

	/**
	 * Title项按钮的触发事件
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			backEvent(null);
		} else if (target.getId() == R.id.titleRightButton) {

		}

	}

	/**
	 * 搜索按钮事件
	 */
	public void searchButton(View target) {
		String key = etSearch.getEditableText().toString();
		// An empty keyword does nothing, so no search screen opens.
		if (key != null && !key.equals("")) {

			Intent intent = new Intent(MP_SharingSearchHomeActivity.this,
					MP_SharingSearchActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("onlyshowdesc", onlyShowDesc);
			intent.putExtra("nolimitquiz", noLimitQuiz);
			// Request code 18. onActivityResult only acts on result code 999 and ignores the
			// request code.
			startActivityForResult(intent, 18);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The 999 result and its data are passed to this screen's caller, and this screen
		// finishes.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}

}
