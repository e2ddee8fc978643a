/*
 * Shows a check item's sub-options as a single-choice list and returns the item with propvalue set
 * to the chosen option's code. onCreate reads the options through DynamicItemHelper, marks one as
 * checked from the current propvalue or default value, and binds the options to the adapter.
 * Tapping a row makes it the only checked option and closes the screen at once; the back key and
 * the left title button also close it. All three exits go through backEvent, which rebuilds
 * propvalue from the checked flags before returning RESULT_OK.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.adapter.CheckItemSubmitSingleChoiceAdapter;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.DynamicItemHelper;

import java.util.ArrayList;

public class Dialog_CheckItemSubmitSingleChoiceListActivity extends Activity {
	private DynamicItemBean checkItemBean;
	private CheckItemSubmitSingleChoiceAdapter listadapter;
	private ListView listview;
	/**
	 * Option beans whose checked flag, "Y" or "N", is the selection state: the adapter draws it
	 * and setResultToCheckItem reads it.
	 */
	private ArrayList<CheckItemSubOptionBean> menulist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_checkitem_submit_listchoice);

		TextView titletext = (TextView) findViewById(R.id.titleText);
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
			if (checkItemBean != null) {
				titletext.setText(checkItemBean.getProplabel());
			}
		}

		listview = (ListView) findViewById(R.id.checkitem_submit_listchoice_listview);

		// 将listsheetchoice的选项列表进行读取
		menulist = DynamicItemHelper.getSubOptionList(checkItemBean);

		// 根据当前的值设置默认选中条目
		updateVisitedStatus();

		// The adapter is attached only when there are options; with an empty list the ListView has
		// no adapter and no rows to tap.
		if (menulist != null && menulist.size() > 0) {
			listadapter = new CheckItemSubmitSingleChoiceAdapter(this,
					R.layout.checkitem_submit_listchoice_singlelistitem, menulist);
			listview.setAdapter(listadapter);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
					int paramInt, long paramLong) {
				itemClick(paramView, paramInt);
			}
		});
	}

	/**
	 * Marks at most one option. A non-empty propvalue takes precedence, and the default value is
	 * consulted only when propvalue is empty. With options A, B, C and propvalue "B", the loop
	 * sets B to "Y" and stops. If nothing matches, no flag changes, and the other options keep
	 * whatever flags they arrived with.
	 */
	private void updateVisitedStatus() {
		for (int i = 0; i < menulist.size(); i++) {
			CheckItemSubOptionBean object = menulist.get(i);

			//如果propvalue的值不为空的时候则直接把已有的值设置默认值
			if (checkItemBean.getPropvalue() != null && !checkItemBean.getPropvalue().equals("")) {
				//propvalue 与 subcode 比较
				if (object.getCode().equals(checkItemBean.getPropvalue())) {
					object.setChecked("Y");
					break;
				}
			} else if (checkItemBean.getDefaultValue() != null
					&& !checkItemBean.getDefaultValue().equals("")) {
				//default value 与 subcode 比较
				if (object.getCode().equals(checkItemBean.getDefaultValue())) {
					object.setChecked("Y");
					break;
				}
			}
		}
	}

	// 每一项的点击事件
	private void itemClick(View v, int position) {
		// The radio button is switched on directly so the tap shows before the list is redrawn.
		RadioButton rb_Button = (RadioButton) v.findViewById(R.id.checkitem_submit_listchoice_listitem_radiobutton);
		if (!rb_Button.isChecked()) {
			rb_Button.toggle();
		}

		// Resets every other option so exactly one flag is "Y" when the result is built.
		for (int i = 0; i < menulist.size(); i++) {
			if (i != position) {
				((CheckItemSubOptionBean) this.menulist.get(i)).setChecked("N");
			} else {
				((CheckItemSubOptionBean) this.menulist.get(i)).setChecked("Y");
			}
		}
		listadapter.notifyDataSetChanged();

		// A tap both selects and submits, with no separate confirm step.
		backEvent();
	}

	/** 保存选中的值到 checkitem 中 */
	private void setResultToCheckItem() {
		// Takes the code of the first option flagged "Y". If none is flagged or the list is empty,
		// propvalue becomes the empty string, so a propvalue that matched no option is cleared
		// when the screen closes.
		String value = null;

		if (menulist != null && menulist.size() > 0) {
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i).getChecked().equals("Y")) {
					value = menulist.get(i).getCode();
					break;
				}
			}
		}

		if (value != null) {
			checkItemBean.setPropvalue(value);
		} else {
			checkItemBean.setPropvalue("");
		}
	}

	/** 返回事件 */
	private void backEvent() {
		// 保存当前值到checkitem中
		setResultToCheckItem();

		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, intent);
		Dialog_CheckItemSubmitSingleChoiceListActivity.this.finish();
	}

	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			backEvent();
		}
	}

	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that it also saves through backEvent instead of simply finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
