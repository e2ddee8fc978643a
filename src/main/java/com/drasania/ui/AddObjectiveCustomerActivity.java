/*
 * Builds a form for adding a prospective customer whose choice lists come from the server.
 * onCreate sets up the title and sends one dictionary download, and downloadHandler receives the
 * reply on the main thread. On status "0", initActivity splits the entries into products,
 * marketing steps and client levels, then wires the list views and spinners. clickButton validates
 * the fields through checkData and the ID card check, joins the checked product and step ids, and
 * hands them to sendSubmitRequest; submitHandler closes the screen with RESULT_OK on success. Both
 * handlers read the request outcome from static fields on HttpMsg and dismiss the shared wait
 * dialog.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.CheckboxListAdapter;
import com.drasania.adapter.SpinnerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.drasania.view.SVListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddObjectiveCustomerActivity extends Activity {
	
	/**
	 * Holds the most recent loading dialog. showWaitBar replaces it on each request, and both
	 * handlers dismiss it when a reply or failure arrives.
	 */
	private Dialog waitBar;
	/**
	 * These stay null until initActivity runs after a successful download, which is why
	 * clickButton checks name_edit before submitting.
	 */
	private EditText name_edit, identification_card_edit,
			mobile_edit,
			phone_edit, email_edit, agency_edit, address_edit, remark_edit;
	private SVListView interview_product_group;
	private SVListView finished_step_group;
	private Spinner sex_spinner, star_level_spinner;
	private CheckboxListAdapter productAdapter;
	private CheckboxListAdapter finishedStepAdapter;
	/**
	 * The three lists are filled from dataList by group name. A list position equals its adapter
	 * position, so the click handlers index the lists directly.
	 */
	private List<DictionaryDataModel> productList;
	private List<DictionaryDataModel> finishedStepList;
	private List<DictionaryDataModel> starLevelList;
	/**
	 * Raw dictionary entries from the last download; each carries a group name used to sort it
	 * into one of the lists above.
	 */
	private ArrayList<DictionaryDataModel> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView. setFeatureInt then
		// installs the title layout: mpl_title, unless the app metadata key title_style names
		// another layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_objective_customer);
		int titleResId = R.layout.mpl_title;
		String style = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (style != null && !"".equals(style)) {
			titleResId = ResoureExchange.getInstance(this).getLayoutId(style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		TextView title_txt = (TextView) this.findViewById(R.id.titleText);
		title_txt
				.setText(R.string.title_add_target_customer_form);
		ImageView right_btn = (ImageView) this
				.findViewById(R.id.titleRightButton);
		right_btn.setVisibility(View.INVISIBLE);
		// The key joins the three group names with the [OF] separator, and initActivity later
		// sorts the reply by exactly these names.
		sendDownloadDataRequest("products[OF]marketingsteps[OF]clientlevels");
	}

	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(),
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(
						UserModel.instance.getAutoId(), datakey),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		// The request runs on the pool and its result comes back through downloadHandler, so the
		// form is not built until then.
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		// what 1 carries the response body as bytes under "resp"; what 2 is a transport failure
		// and only gets a network error toast.
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				dataList = MPContent_Response
						.parseDownloadDictionaryDataListResponseFromJson(msg
								.getData().getByteArray("resp"));
				// Status and message are read from the static fields of HttpMsg, not from the
				// parsed list. If handleTimeoutandLockout returns true, nothing more is done here.
				// Otherwise status "0" builds the form, another non-empty status shows the server
				// message, and an empty status shows the message or, if that is empty too, the
				// generic network error.
				if (!MPContent_Response.handleTimeoutandLockout(
						AddObjectiveCustomerActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
							initActivity();
						} else {
							MyToast.makeText(AddObjectiveCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (HttpMsg.response_msg != null
								&& HttpMsg.response_msg.equals("") == false) {
							MyToast.makeText(AddObjectiveCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else
							MyToast.makeText(AddObjectiveCustomerActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddObjectiveCustomerActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initActivity() {
		// Each call starts new lists and resets every entry to unchecked ("N"); entries whose
		// group is none of the three names are dropped.
		productList = new ArrayList<DictionaryDataModel>();
		finishedStepList = new ArrayList<DictionaryDataModel>();
		starLevelList = new ArrayList<DictionaryDataModel>();
		for (DictionaryDataModel obj : dataList) {
			obj.setChecked("N");
			if (obj.getGroup().equals("products")) {
				productList.add(obj);
			} else if (obj.getGroup().equals(
					"marketingsteps")) {
				finishedStepList.add(obj);
			} else if (obj.getGroup().equals(
					"clientlevels")) {
				starLevelList.add(obj);
			}
		}
		interview_product_group = (SVListView) this.findViewById(R.id.interview_product_group);
		productAdapter = new CheckboxListAdapter(this,
				R.id.remark_txt, productList);
		interview_product_group.setAdapter(productAdapter);
		// A tap flips the entry at that position between "N" and "Y" and redraws the list;
		// clickButton reads these flags back to build the product string.
		interview_product_group
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						DictionaryDataModel obj = productList.get(position);
						if (obj.getChecked().equals("N")) {
							obj.setChecked("Y");
						} else {
							obj.setChecked("N");
						}
						productAdapter.notifyDataSetChanged();
					}
				});
		
		finished_step_group = (SVListView) this
				.findViewById(R.id.finished_step_group);
		finishedStepAdapter = new CheckboxListAdapter(
				this, R.id.remark_txt, finishedStepList);
		finished_step_group.setAdapter(finishedStepAdapter);
		// Same toggle as for products, applied to the marketing step list.
		finished_step_group
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						DictionaryDataModel obj = finishedStepList
								.get(position);
						if (obj.getChecked().equals("N")) {
							obj.setChecked("Y");
						} else {
							obj.setChecked("N");
						}
						finishedStepAdapter.notifyDataSetChanged();
					}
				});

		// The spinner entries are the client level objects themselves, so the child id of the
		// selected item is what gets submitted as the level.
		star_level_spinner = (Spinner) findViewById(R.id.star_level_spinner);
		SpinnerAdapter starLevelAdapter = new SpinnerAdapter(this,
				R.layout.listview_spinner_item2, starLevelList);
		starLevelAdapter
				.setDropDownViewResource(R.layout.listview_spinner_item);
		star_level_spinner.setAdapter(starLevelAdapter);

		
		name_edit = (EditText) findViewById(R.id.name_edit);
		identification_card_edit = (EditText) findViewById(R.id.identification_card_edit);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		agency_edit = (EditText) findViewById(R.id.agency_edit);
		address_edit = (EditText) findViewById(R.id.address_edit);
		remark_edit = (EditText) findViewById(R.id.remark_txt);
		sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
		String[] sex_items = { this.getResources().getString(R.string.sex_man),
				this.getResources().getString(R.string.sex_woman) };
		// The sex spinner uses two local entries that carry only a name; clickButton maps the
		// choice by position, not by these objects.
		List<DictionaryDataModel> sexList = new ArrayList<DictionaryDataModel>();
		for (int i = 0; i < sex_items.length; i++) {
			DictionaryDataModel obj = new DictionaryDataModel();
			obj.setChildName(sex_items[i]);
			sexList.add(obj);
		}
		SpinnerAdapter sex_adapter = new SpinnerAdapter(this,
				R.layout.listview_spinner_item2, sexList);
		sex_adapter.setDropDownViewResource(R.layout.listview_spinner_item);
		sex_spinner.setAdapter(sex_adapter);
		sex_spinner.setSelection(0);
	}

	/**
	 * Handles both the title's left button and the submit button. Submitting is ignored while
	 * name_edit is null, that is, before the download has built the form.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		} else if (view.getId() == R.id.submit_btn && name_edit != null) {
			// checkData returns an empty string when every required field passes, and otherwise
			// the message for the first failing field.
			String msg = checkData();
			if (msg != null && msg.equals("") == false) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				CustomerModel obj = new CustomerModel();
				obj.setName(name_edit.getText()
						.toString());
				// The card number is uppercased before the check, so a trailing lowercase letter
				// is accepted. An empty card passes and is stored as empty. On failure the check
				// shows its own toast and nothing is sent.
				boolean flag = isIdentificationCardNumberValid(identification_card_edit
						.getText().toString().toUpperCase());
				if (flag) {
					obj.setIdentityno(identification_card_edit
							.getText().toString().toUpperCase());
					obj.setMobilePhone(mobile_edit
							.getText().toString());
					obj.setPhoneNumber(phone_edit
							.getText().toString());
					// first spinner entry is male (1), second is female (0)
					if (sex_spinner.getSelectedItemPosition() == 0)
						obj.setSex(1);
					else if (sex_spinner.getSelectedItemPosition() == 1)
						obj.setSex(0);
					obj.setEmail(email_edit.getText().toString());
					obj.setAgency(agency_edit.getText().toString());
					obj.setAddress(address_edit.getText().toString());
					String productStr = "";
					// If any of the three lists is empty, the submit ends here with no message and
					// no request.
					if (productList == null || productList.size() == 0) {
						return;
					}
					DictionaryDataModel temp;
					// Checked ids are joined in list order with [OF]. The empty-string test keeps
					// a leading separator out when the first checked entry is not at index 0:
					// checked ids 3 and 7 at positions 1 and 4 give "3[OF]7". With nothing checked
					// the string stays empty and is still sent.
					for (int i = 0; i < productList.size(); i++) {
						temp = productList.get(i);
						if (temp.getChecked().equals("Y")) {
							if (i == 0 || "".equals(productStr)) {
								productStr += temp.getChildId();
							} else {
								productStr += "[OF]" + temp.getChildId();
							}
						}
					}
					String finishedStepStr = "";
					if (finishedStepList == null
							|| finishedStepList.size() == 0) {
						return;
					}
					// Built the same way as the product string.
					for (int i = 0; i < finishedStepList.size(); i++) {
						temp = finishedStepList.get(i);
						if (temp.getChecked().equals("Y")) {
							if (i == 0 || "".equals(finishedStepStr)) {
								finishedStepStr = finishedStepStr
										+ temp.getChildId();
							} else {
								finishedStepStr = finishedStepStr + "[OF]"
										+ temp.getChildId();
							}
						}
					}
					if (starLevelList == null || starLevelList.size() == 0) {
						return;
					}
					// The selected spinner item is cast back to a dictionary entry, and its child
					// id is passed as the level.
					DictionaryDataModel model = (DictionaryDataModel) star_level_spinner
							.getSelectedItem();
					int index = model.getChildId();
					obj.setRemark(remark_edit.getText().toString());
					sendSubmitRequest(productStr, finishedStepStr, index, obj);
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order (name, mobile present, mobile format, agency, email), and only
	 * the first failure is reported. Phone, address and remark are not required here.
	 */
	private String checkData() {
		String msg = "";
		if (name_edit.getText().toString() == null
				|| name_edit.getText().toString().equals("")) {
			msg = getString(R.string.msg_username_is_null);
		} else {
			if (mobile_edit.getText().toString() == null
					|| mobile_edit.getText().toString().equals("")) {
				msg = getString(R.string.msg_mobile_is_null);
			} else {
				if (!isMobilePhoneValid(mobile_edit.getText().toString())) {
					msg = getString(R.string.msg_mobile_is_unlegal);
				} else {
					if (agency_edit.getText().toString() == null
							|| agency_edit.getText().toString().equals("")) {
						msg = getString(R.string.msg_agency_is_null);
					} else {
						if (email_edit.getText().toString() == null
								|| email_edit.getText().toString().equals("")) {
							msg = getString(R.string.msg_email_is_unll);
						}
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Only length and first character are checked, so any 11-character string starting with 1
	 * passes, for example "1" followed by ten digits.
	 */
	private boolean isMobilePhoneValid(String phoneNumber) {
		boolean isValid = false;
		if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
			isValid = true;
		}
		return isValid;
	}

	@SuppressWarnings("unused")
	private boolean isPhoneNumberValid(String phoneNumber) {
		return true;
	}

	@SuppressWarnings("unused")
	private boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\."
				+ "[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
				+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns true for null or empty input, so the field is optional. A 15-character number needs
	 * a non-zero first digit, seven more digits, a month 00 to 12, a two-digit day and three
	 * digits. An 18-character one needs six digits starting non-zero, a four-digit year starting
	 * non-zero, month, day, then four digits or three digits and an uppercase letter. Any other
	 * length, such as 16 characters, fails at once, and every failure shows the invalid-card
	 * toast.
	 */
	private boolean isIdentificationCardNumberValid(String cardNumber) {
		boolean isValid = true;
		if (cardNumber != null && !cardNumber.equals("")) {
			CharSequence inputStr = cardNumber;
			if (cardNumber.length() == 15) {
				String expression1 = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
				Pattern pattern = Pattern.compile(expression1);
				Matcher matcher = pattern.matcher(inputStr);
				if (!matcher.matches()) {
					Toast.makeText(this, R.string.msg_card_invalidate,
							Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			} else if (cardNumber.length() == 18) {
				String expression2 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[A-Z])$";
				Pattern pattern = Pattern.compile(expression2);
				Matcher matcher = pattern.matcher(inputStr);
				if (!matcher.matches()) {
					Toast.makeText(this, R.string.msg_card_invalidate,
							Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			} else {
				Toast.makeText(this, R.string.msg_card_invalidate,
						Toast.LENGTH_SHORT).show();
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * The dialog cannot be cancelled by touch or back, so the screen stays blocked until a handler
	 * dismisses it.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * startlevel is the child id of the selected client level; products and finishedStep are the
	 * [OF]-joined id strings.
	 */
	private void sendSubmitRequest(String products, String finishedStep,
			int startlevel, CustomerModel obj) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(),
				MPContent_Request.getAddObjectiveCustomerJson_Request(
						UserModel.instance.getAutoId(), products,
						finishedStep, startlevel, obj), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		// Uses the same status handling as downloadHandler, but the parsed result is not kept. On
		// status "0" the server message is shown, RESULT_OK is set and the screen closes.
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				MPContent_Response.parseAddObjectiveCustomerResponseFromJson(msg
						.getData().getByteArray("resp"));
				if (!MPContent_Response.handleTimeoutandLockout(
						AddObjectiveCustomerActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
							MyToast.makeText(AddObjectiveCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
							AddObjectiveCustomerActivity.this
									.setResult(Activity.RESULT_OK);
							AddObjectiveCustomerActivity.this.finish();
						} else {
							MyToast.makeText(
									AddObjectiveCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (HttpMsg.response_msg != null
								&& HttpMsg.response_msg.equals("") == false) {
							MyToast.makeText(AddObjectiveCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else
							MyToast.makeText(AddObjectiveCustomerActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddObjectiveCustomerActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
