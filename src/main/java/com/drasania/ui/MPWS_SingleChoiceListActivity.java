/*
 * Lets the user pick one of two fixed schedule states, work with code "1" or rest with code "0".
 * The option whose code matches the incoming "checkitem" is marked as checked. Tapping a row
 * returns that row's item under "checkitem" with RESULT_OK; back returns RESULT_CANCELED.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPWS_SingleChoiceAdapter;
import com.drasania.model.MPWS_SingleChoiceItemBean;
import com.drasania.psicore.R;

import java.util.ArrayList;

/**
 * 排班：选择上班/休息
 */
public class MPWS_SingleChoiceListActivity extends Activity {
	/**
	 * Holds the rows in display order, so a list position is also an index into this list.
	 */
	private ArrayList<MPWS_SingleChoiceItemBean> menulist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpws_listchoice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		TextView parentTitle = (TextView) findViewById(R.id.mpws_schedule_title);

		// Stays null when no extras are given, which leaves both options unchecked.
		MPWS_SingleChoiceItemBean current = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			current = (MPWS_SingleChoiceItemBean) bundle.getSerializable("checkitem");
			title.setText(bundle.getString("title"));
			parentTitle.setText(bundle.getString("parenttitle"));
		}
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setVisibility(View.INVISIBLE);

		menulist = new ArrayList<MPWS_SingleChoiceItemBean>();
		addOption("1", getString(R.string.mpws_status_work), current);
		addOption("0", getString(R.string.mpws_status_rest), current);

		ListView listview = (ListView) findViewById(R.id.mpws_listchoice_listview);
		listview.setAdapter(new MPWS_SingleChoiceAdapter(this, R.layout.mpws_listchoice_singlelistitem, menulist));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
	}

	/**
	 * The display name doubles as the description. The checked flag is set to "Y" only on a code
	 * match; otherwise it keeps the bean's default.
	 */
	private void addOption(String code, String name, MPWS_SingleChoiceItemBean current) {
		MPWS_SingleChoiceItemBean item = new MPWS_SingleChoiceItemBean();
		item.setCode(code);
		item.setName(name);
		item.setDesc(name);
		if (current != null && code.equals(current.getCode())) {
			item.setChecked("Y");
		}
		menulist.add(item);
	}

	private void itemClick(int position) {
		// Every row's flag is rewritten, so exactly one row is "Y" in the returned state, whatever
		// the flags were before.
		for (int i = 0; i < menulist.size(); i++) {
			menulist.get(i).setChecked(i == position ? "Y" : "N");
		}
		Intent intent = new Intent();
		// Only the tapped item is returned.
		intent.putExtra("checkitem", menulist.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	private void backEvent() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View target) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and treated as a cancel.
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
