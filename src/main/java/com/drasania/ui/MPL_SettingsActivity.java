/*
 * Shows the settings screen: a remember-password checkbox bound to SettingsModel, an entry that
 * opens the password change screen and an entry that clears cached data. The model is loaded in
 * onCreate and updated by each checkbox click. It is saved only when leaving by the title button
 * or the back key. A result code of 999 from the password screen is passed up, and this screen
 * closes too.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.mplportal.R;
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;

public class MPL_SettingsActivity extends Activity {
	private CheckBox rememberButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpl_settings);

		int titleId = R.layout.mpl_title;
		String titlestyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titlestyle != null && !"".equals(titlestyle)) {
			titleId = ResoureExchange.getInstance(this).getLayoutId(titlestyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);

		// Loads the model before the checkbox reads isSavePassword below, so the box shows the
		// stored value.
		SettingsModel.instance.load();

		TextView title = (TextView) findViewById(R.id.titleText);

		Bundle b = getIntent().getExtras();
		// When extras exist, the title comes from their "title" entry; otherwise the default
		// settings string is used.
		if (b != null) {
			String titleName = b.getString("title");
			title.setText(titleName);
		} else {
			title.setText(getString(R.string.title_settings));
		}

		// A colour suffix from meta-data is added to the menu icon name; for example,
		// title_btn_color "blue" gives icon_menu_blue, and no value gives icon_menu.
		String titleThemeStr = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String identifyStr = "icon_menu";
		if (titleThemeStr != null && !titleThemeStr.equals("")) {
			identifyStr += "_" + titleThemeStr;
		}
		ImageView leftBtn = (ImageView) findViewById(R.id.titleLeftButton);
		leftBtn.setImageResource(ResoureExchange.getInstance(this).getDrawableId(identifyStr));

		ImageView rigthBtn = (ImageView) findViewById(R.id.titleRightButton);
		rigthBtn.setVisibility(View.INVISIBLE);

		rememberButton = (CheckBox) findViewById(R.id.rememberButton);
		rememberButton.setChecked(SettingsModel.instance.isSavePassword());

	}

	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			// Leaving by the title button saves the settings and returns RESULT_OK with an intent
			// marked from=settingActivity.
			Intent intent = new Intent(this, MPL_MainMenuActivity.class);
			intent.putExtra("from", "settingActivity");
			setResult(Activity.RESULT_OK, intent);
			SettingsModel.instance.save();
			finish();
		} else if (target.getId() == R.id.rememberButton) {
			rememberPassword();
		} else if (target.getId() == R.id.modifypwdlnl) {
			Intent modifyPwd = new Intent(this, MPL_ModifyPasswordActivity.class);
			// 14 is the request code; onActivityResult below checks only the result code.
			startActivityForResult(modifyPwd, 14);
		}
		else if (target.getId() == R.id.clearcachelnl) {
			ManageDataUtils.deleteRelativeData();
			MyToast.makeText(this, R.string.msg_clear_cache, Toast.LENGTH_LONG).show();
		}
	}

	private void rememberPassword() {
		// Copies the checkbox state into the model without saving; the save happens on exit.
		rememberButton = (CheckBox) findViewById(R.id.rememberButton);
		SettingsModel.instance.setSavePassword(rememberButton.isChecked());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999: close the whole activity chain
		if(resultCode == 999) {
			setResult(resultCode, data);	
			finish();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saves and finishes on back, the same as the title button but without the result
			// intent.
			setResult(Activity.RESULT_OK);
			SettingsModel.instance.save();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
