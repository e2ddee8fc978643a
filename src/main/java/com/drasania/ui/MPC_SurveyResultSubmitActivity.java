/*
 * Walks a user through the check items of one check object, one item per screen, showing a text or
 * number field or a single- or multiple-choice list depending on each item's type. On creation it
 * merges results saved earlier for this object and the destination's date range into the item
 * beans, then builds the screen for the first item. The prev and next buttons copy the on-screen
 * answer into the shared item array before moving `itemIndex` and rebuilding the layout 100 ms
 * later. Next refuses to leave an empty mandatory item. On the last item it saves the object
 * result and a log entry, then opens the confirmation screen.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPC_CheckItemSubmitMultipleChoiceAdapter;
import com.drasania.adapter.MPC_CheckItemSubmitSingleChoiceAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPC_CheckLogBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_SurveyLogService;
import com.drasania.service.MPC_SurveyObjectResultService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;

import java.util.ArrayList;

/**
 * One activity instance reuses itself for every item of `checkObjectBean`, swapping its whole
 * content view each time instead of starting a new activity per item.
 */
public class MPC_SurveyResultSubmitActivity extends Activity {
	private VP_DestinationBean destinationBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	private MPC_CheckObjectBean checkObjectBean;
	private TextView outletName;
	private TextView content;
	private ListView listview;
	private MPC_CheckItemSubmitSingleChoiceAdapter slistadapter;
	private MPC_CheckItemSubmitMultipleChoiceAdapter mlistadapter;
	private ArrayList<MPC_CheckItemSubOptionBean> menulist;

	private LinearLayout prevandnextLayout;
	private Button prevButton;
	private Button prevandnextCenter;
	private Button nextButton;

	/**
	 * Position in `checkObjectBean.getCheckItemBeans()`. `checkItemBean` is reassigned from this
	 * index every time the index changes, so the two always refer to the same element.
	 */
	private int itemIndex = 0;
	private String itemType;
	private MPC_CheckItemBean checkItemBean;
	/**
	 * Defaults to "0" and is replaced by the "repeat" extra when extras exist. It is only
	 * forwarded unchanged to the confirmation activity.
	 */
	private String repeat = "0";

	/**
	 * Root of the layout inflated for the current item type. All view lookups go through it
	 * because `setContentView` replaces the layout on each item change.
	 */
	private View contentView;

	/**
	 * The order is required: the custom title feature must be requested before any content view is
	 * set, and `setFeatureInt` only works after `setContentView`. History is merged before the
	 * first layout is built, so previously saved answers appear on screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean) bundle
					.getSerializable("destination");
			checkTypeItemBean = (MPC_CheckTypeItemBean) bundle
					.getSerializable("checktype");
			checkStepItemBean = (MPC_CheckStepItemBean) bundle
					.getSerializable("checkstep");
			checkObjectBean = (MPC_CheckObjectBean) bundle
					.getSerializable("checkobject");
			repeat = bundle.getString("repeat");
		}

		// Starts at item 0 and relies on the "checkobject" extra having supplied
		// `checkObjectBean`.
		checkItemBean = checkObjectBean.getCheckItemBeans()[itemIndex];
		setHisCheckItemValue();
		setContentViewByItemType();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		title.setText(destinationBean.getDestinationName());
		Button leftButton = (Button) findViewById(R.id.customer_title_back_btn);
		leftButton.setVisibility(View.VISIBLE);
		Button rightButton = (Button) findViewById(R.id.customer_title_rightbutton);
		rightButton.setVisibility(View.GONE);

		initContentView();
	}

	/**
	 * Chooses one of four layouts by case-insensitive item type; single- and multiple-choice share
	 * the list layout. For any other type nothing is inflated and `contentView` keeps the previous
	 * layout.
	 */
	private void setContentViewByItemType() {
		if (checkItemBean.getItemType().equalsIgnoreCase("text")) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.mpc_survey_submit_text, null);
			setContentView(contentView);
		} else if (checkItemBean.getItemType().equalsIgnoreCase("integer")) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.mpc_survey_submit_int, null);
			setContentView(contentView);
		} else if (checkItemBean.getItemType().equalsIgnoreCase("decimal")) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.mpc_survey_submit_float, null);
			setContentView(contentView);
		} else if (checkItemBean.getItemType().equalsIgnoreCase(
				"single-choice")
				|| checkItemBean.getItemType().equalsIgnoreCase(
						"multiple-choice")) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.mpc_survey_submit_listchoice, null);
			setContentView(contentView);
		}
	}

	/**
	 * Fills the freshly inflated layout for `checkItemBean`: the value field or the option list,
	 * the title, the "n/total" counter and the button label.
	 */
	private void initContentView() {
		if (checkItemBean != null) {
			if (checkItemBean.getItemType().equalsIgnoreCase("text")
					|| checkItemBean.getItemType().equalsIgnoreCase(
							"integer")
					|| checkItemBean.getItemType().equalsIgnoreCase(
							"decimal")) {
				content = (TextView) contentView
						.findViewById(R.id.mpc_checkitem_submit_text);
				// The default value is written first and a saved result then overwrites it. For
				// example, default "5" with result "7" shows "7"; the literal string "null" counts
				// as absent for both.
				content.setText(null);
				if (checkItemBean.getDefaultValue() != null
						&& !checkItemBean.getDefaultValue().equals("")
						&& !checkItemBean.getDefaultValue().equals("null")) {
					content.setText(checkItemBean.getDefaultValue());
				}
				if (checkItemBean.getResult() != null
						&& !checkItemBean.getResult().equals("")
						&& !checkItemBean.getResult().equals("null")) {
					content.setText(checkItemBean.getResult());
				}
			} else if (checkItemBean.getItemType().equalsIgnoreCase(
					"single-choice")) {
				listview = (ListView) contentView
						.findViewById(R.id.mpc_checkitem_submit_listchoice_listview);
				// The option list is rebuilt from the item's option string on every visit.
				// `updateVisitedStatus` then marks which options appear selected.
				menulist = getMenuList();
				updateVisitedStatus();
				// The adapter is attached only when options exist, but the click listener is
				// registered either way.
				if (menulist != null && menulist.size() > 0) {
					slistadapter = new MPC_CheckItemSubmitSingleChoiceAdapter(
							this,
							R.layout.survey_checkitem_submit_listchoice_singlelistitem,
							menulist);
					listview.setAdapter(slistadapter);
				}
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						itemClick(arg1, arg2);
					}
				});
			} else if (checkItemBean.getItemType().equalsIgnoreCase(
					"multiple-choice")) {
				listview = (ListView) contentView
						.findViewById(R.id.mpc_checkitem_submit_listchoice_listview);
				menulist = getMenuList();
				updateVisitedStatus();
				if (menulist != null && menulist.size() > 0) {
					mlistadapter = new MPC_CheckItemSubmitMultipleChoiceAdapter(
							this,
							R.layout.survey_checkitem_submit_listchoice_multiplelistitem,
							menulist);
					listview.setAdapter(mlistadapter);
				}
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						itemClick(arg1, arg2);
					}
				});
			}

			// set item title
			outletName = (TextView) contentView
					.findViewById(R.id.mpc_surveyitem_title);
			// Items whose optional flag is "M" are mandatory: the title gets a "* " prefix, and a
			// red span over index 0 to 1 colours just the asterisk.
			if (!checkItemBean.getOptional().equals("M")) {
				outletName.setText(checkItemBean.getItemName());
			} else {
				outletName.setText("* " + checkItemBean.getItemName());
				SpannableStringBuilder style = new SpannableStringBuilder(
						outletName.getText().toString());
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				style.setSpan(redSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				outletName.setText(style);
			}

			// set button state
			prevandnextLayout = (LinearLayout) contentView
					.findViewById(R.id.mpc_prevandnext_Layout);
			prevandnextCenter = (Button) contentView
					.findViewById(R.id.mpc_center_button);
			// Shows the one-based position, e.g. `itemIndex` 2 of 5 items gives "3/5".
			prevandnextCenter.setText((itemIndex + 1) + "/"
					+ checkObjectBean.getCheckItemBeans().length);
			prevandnextLayout.setVisibility(View.VISIBLE);
			nextButton = (Button) contentView.findViewById(R.id.mpc_next_button);
			// Only the last item relabels the next button. Each item inflates a fresh layout, so
			// earlier items keep the layout's own label.
			if (itemIndex == checkObjectBean.getCheckItemBeans().length - 1) {
				nextButton.setText(R.string.survey_complete);
			}
		}
	}

	/**
	 * Looks up the stored result for this object in the destination's date range and copies each
	 * item's saved answer into the matching item bean by item code, setting status "Y". The inner
	 * loop stops at the first history entry with a non-empty result for that code; items with no
	 * match keep their current values.
	 */
	private void setHisCheckItemValue() {
		// read already submit item value
		MPC_CheckObjectResultBean his = MPC_SurveyObjectResultService.getCheckObjectResult(checkObjectBean, destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
					
		if (his != null) {
			MPC_CheckItemResultBean[] hisitems = CheckItemHelper.getCheckItemResultBeans(his.getCheckItemList());
			if (hisitems != null && hisitems.length > 0) {
				for (int i = 0; i < checkObjectBean.getCheckItemBeans().length; i++) {
					for (int j = 0; j < hisitems.length; j++) {
						if (checkObjectBean.getCheckItemBeans()[i].getItemCode().equals(hisitems[j].getItemCode())) {
							if (hisitems[j].getItemResult() != null && !hisitems[j].getItemResult().equals("")) {
								checkObjectBean.getCheckItemBeans()[i].setResult(hisitems[j].getItemResult());
								checkObjectBean.getCheckItemBeans()[i].setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Parses the item's raw option string through `CheckItemHelper`, stores the parsed beans on
	 * `checkItemBean`, and returns them as a list. The list is empty when the item bean or its
	 * parsed options are null.
	 */
	private ArrayList<MPC_CheckItemSubOptionBean> getMenuList() {
		// build the option list of the current item
		ArrayList<MPC_CheckItemSubOptionBean> list = new ArrayList<MPC_CheckItemSubOptionBean>();
		if (checkItemBean != null) {
			// menu item bean
			checkItemBean.setItemOptionBeans(CheckItemHelper.getSubOptionBeans(checkItemBean.getItemOptions()));
			if (checkItemBean.getItemOptionBeans() != null) {
				for (int i = 0; i < checkItemBean.getItemOptionBeans().length; i++) {
					MPC_CheckItemSubOptionBean bean = checkItemBean.getItemOptionBeans()[i];
					list.add(bean);
				}
			}
		}
		return list;
	}

	/**
	 * A saved result takes precedence over the default value; the default is consulted only when
	 * the result is null or empty. For single-choice, the first option whose code equals the value
	 * is checked and the scan stops.
	 */
	private void updateVisitedStatus() {
		if (checkItemBean.getItemType().equalsIgnoreCase("single-choice")) {
			
			for (int i = 0; i < menulist.size(); i++) {
				MPC_CheckItemSubOptionBean object = menulist.get(i);
				if (checkItemBean.getResult() != null && !checkItemBean.getResult().equals("")) {
					if (object.getCode().equals(checkItemBean.getResult())) {
						object.setChecked("Y");
						break;
					}
				} else {
					if (checkItemBean.getDefaultValue() != null && !checkItemBean.getDefaultValue().equals("")) {
						if (object.getCode().equals(checkItemBean.getDefaultValue())) {
							object.setChecked("Y");
							break;
						}
					}
				}
			}
		} else if (checkItemBean.getItemType().equalsIgnoreCase("multiple-choice")) {
			for (int i = 0; i < menulist.size(); i++) {
				MPC_CheckItemSubOptionBean object = menulist.get(i);
				if (checkItemBean.getResult() != null && !checkItemBean.getResult().equals("")) {
					// Multiple-choice values hold several codes joined by "[OF]". For example,
					// "A[OF]C" checks options A and C, and every other option keeps its parsed
					// state.
					String[] results = OFUtils.breakStr2Array(checkItemBean.getResult(), "[OF]");
					if (results != null) {
						for (int j = 0; j < results.length; j++) {
							if (object.getCode().equals(results[j])) {
								object.setChecked("Y");
								break;
							}
						}
					}
				} else {
					String[] defaultresults = OFUtils.breakStr2Array(checkItemBean.getDefaultValue(), "[OF]");
					if (defaultresults != null) {
						for (int j = 0; j < defaultresults.length; j++) {
							if (object.getCode().equals(defaultresults[j])) {
								object.setChecked("Y");
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the option beans in step with the tapped row, then refreshes the adapter so every row
	 * redraws from the beans.
	 */
	private void itemClick(View view, int index) {
		if (checkItemBean.getItemType().equalsIgnoreCase("single-choice")) {
			RadioButton radioButton = (RadioButton) view
					.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
			// The radio button is only switched on, never off, so tapping the selected row keeps
			// it selected. The loop then clears every other option, leaving exactly one "Y".
			if (!radioButton.isChecked()) {
				radioButton.toggle();
			}
			for (int i = 0; i < menulist.size(); i++) {
				if (i != index) {
					menulist.get(i).setChecked("N");
				} else {
					menulist.get(i).setChecked("Y");
				}
			}
			slistadapter.notifyDataSetChanged();
		} else if (checkItemBean.getItemType().equalsIgnoreCase("multiple-choice")) {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_checkbox);
			// Toggles the tapped checkbox and mirrors its new state into that option alone, so
			// other selections are untouched.
			checkBox.toggle();
			if (checkBox.isChecked()) {
				menulist.get(index).setChecked("Y");
			} else {
				menulist.get(index).setChecked("N");
			}
			mlistadapter.notifyDataSetChanged();
		}
	}

	private void hideSIP(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showSIP(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * Saves two records for the whole object. The object result carries every item's answer
	 * serialised by `CheckItemHelper`. The log entry records the check type, step and object
	 * paths. Both records get pos_status "B" and the current date-time as their row version.
	 */
	private void saveCheckItemsResult() {
		MPC_CheckObjectResultBean bean = new MPC_CheckObjectResultBean();
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(destinationBean.getDestinationName());
		bean.setVpStartDate(destinationBean.getVpStartDate());
		bean.setVpEndDate(destinationBean.getVpEndDate());
		bean.setCheckFormId(checkTypeItemBean.getCheckFormId());
		bean.setIndexCode(checkObjectBean.getIndexCode());
		bean.setObjPath(checkObjectBean.getObjPath());
		bean.setObjCode(checkObjectBean.getObjCode());
		bean.setObjName(checkObjectBean.getObjName());
		bean.setCheckItemList(CheckItemHelper.genCheckItemsResult(checkObjectBean.getCheckItemBeans()));
		bean.setPos_status("B");
		bean.setRowversion(OFUtils.getCurrentDateTime());
		bean.setDestinationId(destinationBean.getDestinationId());
		bean.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		MPC_SurveyObjectResultService.saveCheckObjectResult(bean);

		MPC_CheckLogBean log = new MPC_CheckLogBean();
		log.setDestinationCode(destinationBean.getDestinationCode());
		log.setDestinationName(destinationBean.getDestinationName());
		log.setCheckFormId(checkTypeItemBean.getCheckFormId());
		log.setCheckTypeCode(checkTypeItemBean.getCheckTypeCode());
		log.setCheckTypeName(checkTypeItemBean.getCheckTypeName());
		log.setCheckStepCode(checkObjectBean.getCheckStepCode());
		log.setCheckStepName(checkObjectBean.getCheckStepName());
		log.setParentObjPath(checkObjectBean.getParentObjPath());
		log.setIndexCode(checkObjectBean.getIndexCode());
		log.setObjPath(checkObjectBean.getObjPath());
		log.setObjCode(checkObjectBean.getObjCode());
		log.setObjName(checkObjectBean.getObjName());
		log.setPos_status("B");
		log.setRowversion(OFUtils.getCurrentDateTime());
		log.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		MPC_SurveyLogService.saveCheckLog(log);
	}

	/**
	 * Returns the current item bean to the caller under "checkitem" with `RESULT_OK` and closes
	 * the activity.
	 */
	private void backEvent() {
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reacts only to the title bar's back button id.
	 */
	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
		}
	}

	/**
	 * Copies the on-screen answer into the current item bean and into its slot in the object's
	 * item array, using "" for no answer.
	 */
	private void saveResultToCheckItem() {
		if (checkItemBean.getItemType().equalsIgnoreCase("text")
		|| checkItemBean.getItemType().equalsIgnoreCase("integer")
		|| checkItemBean.getItemType().equalsIgnoreCase("decimal")) {
			 
			if (content.getText().toString() != null
					&& !content.getText().toString().equals("")) {
				if (checkItemBean.getItemType().equalsIgnoreCase(
						"integer")) {
					// Integer input is normalised by parsing, e.g. "007" is stored as "7".
					// Unparsable text such as "12a" is stored as "". Text and decimal input is
					// stored exactly as typed.
					try {
						checkItemBean.setResult(""
								+ Integer.parseInt(content.getText().toString()));
					} catch (NumberFormatException e) {
						checkItemBean.setResult("");
					}
				} else {
					checkItemBean.setResult(content.getText().toString());
				}
			} else {
				checkItemBean.setResult("");
			}
			checkObjectBean.getCheckItemBeans()[itemIndex]
					.setResult(checkItemBean.getResult());
		} else if (checkItemBean.getItemType().equalsIgnoreCase("single-choice")) {
			
			// Takes the code of the first option marked "Y"; with none marked, the result becomes
			// "".
			String result = null;
			if (menulist != null && menulist.size() > 0) {
				for (int i = 0; i < menulist.size(); i++) {
					if (menulist.get(i).getChecked()
							.equals("Y")) {
						result = menulist.get(i).getCode();
						break;
					}
				}
			}

			if (result != null) {
				checkItemBean.setResult(result);
			} else {
				checkItemBean.setResult("");
			}
			checkObjectBean.getCheckItemBeans()[itemIndex]
					.setResult(checkItemBean.getResult());
		} else if (checkItemBean.getItemType().equalsIgnoreCase(
				"multiple-choice")) {
			
			// Joins the codes of all checked options in list order with "[OF]", e.g. A and C
			// checked gives "A[OF]C". This is the format `updateVisitedStatus` splits when the
			// item is shown again.
			String result = null;
			if (menulist != null && menulist.size() > 0) {
				result = "";
				for (int i = 0; i < menulist.size(); i++) {
					if (menulist.get(i).getChecked()
							.equals("Y")) {
						if (result.equals("")) {
							result = menulist.get(i).getCode();
						} else {
							result += "[OF]"
									+ menulist.get(i).getCode();
						}
					}
				}
			}

			if (result != null && !result.equals("")) {
				checkItemBean.setResult(result);
			} else {
				checkItemBean.setResult("");
			}
			checkObjectBean.getCheckItemBeans()[itemIndex]
					.setResult(checkItemBean.getResult());
		}
	}

	public void buttonOnClick(View target) {
		// Going back saves the current answer but skips the mandatory check, so an empty mandatory
		// item can be left backwards. On the first item the button does nothing.
		if (target.getId() == R.id.mpc_prev_button) {
			if (itemIndex > 0) {
				saveResultToCheckItem();
				itemIndex--;
				checkItemBean = checkObjectBean.getCheckItemBeans()[itemIndex];
				// The new layout is built on a 100 ms delayed post to the main thread instead of
				// directly inside the click handler, whose view belongs to the layout about to be
				// replaced.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setContentViewByItemType();
						initContentView();
					}
				}, 100);
			}
		} else if (target.getId() == R.id.mpc_next_button) {
			// The answer is saved before validation, so an empty mandatory item blocks navigation
			// with a toast. Its empty result is still stored in the bean.
			saveResultToCheckItem();
			if (checkItemBean.getResult() == null
					|| checkItemBean.getResult().equals("")) {
				if (checkItemBean.getOptional().equals("M")) {
					MyToast
							.makeText(MPC_SurveyResultSubmitActivity.this,
									R.string.survey_item_emptymsg,
									Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Before the last item, the index simply advances. On the last item, all items are
			// persisted and the confirmation activity opens with request code 81.
			if (itemIndex < checkObjectBean.getCheckItemBeans().length - 1) {
				itemIndex++;
				checkItemBean = checkObjectBean.getCheckItemBeans()[itemIndex];
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setContentViewByItemType();
						initContentView();
					}
				}, 100);
			} else {
				saveCheckItemsResult();
				Intent intent = new Intent(this,
						MPC_SurveyResultConfirmActivity.class);
				intent.putExtra("destination", destinationBean);
				intent.putExtra("checkobject", checkObjectBean);
				intent.putExtra("repeat", repeat);
				startActivityForResult(intent, 81);
			}
		}
	}

	/**
	 * Intercepts the hardware back key so that it returns the current item like the title back
	 * button. Returning true stops the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Only result code 999 from a started activity is acted on. It is passed on to this activity's
	 * caller with the same data, and this screen closes. Any other result leaves the user on the
	 * last item.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}
}
