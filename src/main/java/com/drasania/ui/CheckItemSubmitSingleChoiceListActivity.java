/*
 * Shows a check item's sub-options as a single-choice list and returns the item with its value set
 * to the code of the chosen option. onCreate reads the item from the "checkitem" extra, builds the
 * options through DynamicItemHelper, marks the initial choice, and then binds the adapter. A tap
 * flags only the tapped row "Y" and every other row "N", then returns immediately. Every exit goes
 * through backEvent, which rewrites the item's value from those flags before finishing.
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
import com.drasania.common.BaseApplication;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.DynamicItemHelper;
import com.drasania.utils.ResoureExchange;

import java.util.ArrayList;

public class CheckItemSubmitSingleChoiceListActivity extends Activity {
	/**
	 * Each option's checked flag ("Y" or "N") is the selection state; setResultToCheckItem reads
	 * it back from here.
	 */
	private ArrayList<CheckItemSubOptionBean> menulist;
	private DynamicItemBean checkItemBean;
	private ListView listview;
	private CheckItemSubmitSingleChoiceAdapter listadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_submit_listchoice);
		int titleLayoutId = R.layout.mpl_title;
		String titleLayoutName = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleLayoutName != null && !"".equals(titleLayoutName)) {
			titleLayoutId = ResoureExchange.getInstance(this).getLayoutId(
					titleLayoutName);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				titleLayoutId);
		TextView title = (TextView) findViewById(R.id.titleText);
		ImageView titleRight = (ImageView) findViewById(R.id.titleRightButton);
		titleRight.setVisibility(ImageView.INVISIBLE);

		// 获得参数传递
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.checkItemBean = (DynamicItemBean) bundle
					.getSerializable("checkitem");
			if (this.checkItemBean != null) { 
				// 显示标题
				title.setText(this.checkItemBean.getProplabel());
			}
		}
		this.listview = (ListView) findViewById(R.id.checkitem_submit_listchoice_listview);
		this.menulist = DynamicItemHelper
				.getSubOptionList(this.checkItemBean);
		// Runs before the adapter is created, so rows first appear with the initial choice already
		// marked.
		updateVisitedStatus();
		// With an empty list no adapter is set, and the list shows no rows.
		if (this.menulist != null && this.menulist.size() > 0) {
			this.listadapter = new CheckItemSubmitSingleChoiceAdapter(this,
					R.layout.checkitem_submit_listchoice_singlelistitem,
					this.menulist);
			this.listview.setAdapter(this.listadapter);
		}

		// 添加单击事件
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				itemClick(arg1, arg2);
			}
		});
	}

	/**
	 * Marks at most one option, and a submitted value takes precedence over the default: with
	 * value "B" and default "A", only "B" is marked. If no code matches, nothing is marked;
	 * options that do not match are not reset and keep the flags the helper gave them.
	 */
	private void updateVisitedStatus() {
		// 已经提交，显示已提交的值；尚未提交，显示缺省值
		// 更新状态
		for (int i = 0; i < this.menulist.size(); i++) {
			CheckItemSubOptionBean item = (CheckItemSubOptionBean) this.menulist
					.get(i);
			// 已提交过结果
			if (this.checkItemBean.getPropvalue() != null
					&& !this.checkItemBean.getPropvalue().equals("")) {
				// Codes are compared exactly, including case.
				if (item.getCode().equals(this.checkItemBean.getPropvalue())) {
					item.setChecked("Y");
					break;
				}
			} else {
				// 系统缺省值
				if (this.checkItemBean.getDefaultValue() != null
						&& !this.checkItemBean.getDefaultValue().equals("")) {
					if (item.getCode().equals(
							this.checkItemBean.getDefaultValue())) {
						item.setChecked("Y");
						break;
					}
				}
			}
		}
	}

	/**
	 * pos indexes menulist directly, because the adapter was built from that same list.
	 */
	private void itemClick(View v, int pos) {
		// 单选点击
		View item = (View) v;
		RadioButton rb = (RadioButton) item
				.findViewById(R.id.checkitem_submit_listchoice_listitem_radiobutton);
		// Toggles only an unchecked button, so tapping the row that is already selected keeps it
		// selected.
		if (!rb.isChecked()) // 没点中
		{
			rb.toggle(); // 手工点中该选项
		}
		// 更新状态
		for (int i = 0; i < this.menulist.size(); i++) {
			if (i != pos) {
				((CheckItemSubOptionBean) this.menulist.get(i)).setChecked("N");
			} else {
				((CheckItemSubOptionBean) this.menulist.get(i)).setChecked("Y");
			}
		}
		this.listadapter.notifyDataSetChanged(); // 更新界面状态
		backEvent(); // 返回
	}

	/**
	 * The first option flagged "Y" wins. If none is flagged, the value becomes "", so leaving
	 * without a choice clears any earlier value.
	 */
	private void setResultToCheckItem() {
		// 是否选择
		String docode = null;
		if (this.menulist != null && this.menulist.size() > 0) {
			for (int i = 0; i < this.menulist.size(); i++) {
				CheckItemSubOptionBean item = (CheckItemSubOptionBean) this.menulist
						.get(i);
				if (item.getChecked().equals("Y")) {
					docode = item.getCode();
					break;
				}
			}
		}
		// 根据选择保存
		if (docode != null) {
			this.checkItemBean.setPropvalue(docode);
		} else {
			this.checkItemBean.setPropvalue("");
		}
	}

	private void backEvent() {
		// Back key, title button and row taps all reach this point, so the item always leaves with
		// a value derived from the flags.
		setResultToCheckItem();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("checkitem", checkItemBean);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			backEvent();
		}
	}

}
