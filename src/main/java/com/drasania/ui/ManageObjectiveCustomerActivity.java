/*
 * Shows one prospective customer's details read-only and lets the user delete that customer.
 * onCreate reads the customer and an origin tag from the intent, then requests three dictionary
 * groups. downloadHandler parses the reply into dataList and, on status "0", calls initActivity,
 * which splits the entries by group, ticks the customer's products and fills the views. The delete
 * button opens a confirmation dialog whose OK choice posts a delete request, and deleteHandler
 * closes the screen with RESULT_OK on success. Both requests share waitBar, which is shown before
 * sending and dismissed when the handler runs, and both read the outcome from the static HttpMsg
 * fields after parsing.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.CheckboxListAdapter;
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
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.drasania.view.SVListView;

import java.util.ArrayList;

public class ManageObjectiveCustomerActivity extends Activity {

	/**
	 * Deserialized from the "customer" intent extra; initActivity reads every displayed value from
	 * it and the delete request sends its id.
	 */
	private CustomerModel customer;
	/**
	 * Loading dialog of the most recent request; showWaitBar replaces it on each call, and the
	 * handlers dismiss whichever one is current.
	 */
	private Dialog waitBar;

	private TextView star_level_txt;
	private TextView follow_up_step_txt;
	private SVListView intention_product_listview;
	private TextView remark_txt;
	private TextView customer_name_txt;
	private TextView identityno_txt;
	private TextView customer_mobile_txt;
	private TextView customer_phone_txt;
	private TextView customer_sex_txt;
	private TextView email_txt;
	private TextView address_txt;
	private TextView agency_txt;
	/**
	 * Origin tag from the intent; the value "MembersManageActivity" hides the delete button.
	 */
	private String from;

	/**
	 * Full parsed dictionary reply; initActivity splits it into the three lists below by group
	 * name.
	 */
	private ArrayList<DictionaryDataModel> dataList;
	private ArrayList<DictionaryDataModel> stepList;
	private ArrayList<DictionaryDataModel> starLevelList;
	private ArrayList<DictionaryDataModel> productList;
	private CheckboxListAdapter productAdapter;

	/**
	 * Handles the dictionary download: what 1 carries the raw reply under "resp", and what 2 means
	 * the request failed, so only the network error is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				// Parsing fills dataList and also sets HttpMsg.response_st and response_msg, which
				// the checks below read.
				dataList = MPContent_Response.parseDownloadDictionaryDataListResponseFromJson(msg.getData().getByteArray("resp"));
				// When the timeout/lockout helper returns true it has dealt with the reply, so
				// nothing else is shown.
				if (!MPContent_Response.handleTimeoutandLockout(ManageObjectiveCustomerActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
						// Status "0" means success; any other non-empty status shows the server's
						// message and leaves the views unfilled.
						if ("0".equals(HttpMsg.response_st)) {
							initActivity();
						} else {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						// With no status at all, the server message is shown if there is one,
						// otherwise the generic network error.
						if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(ManageObjectiveCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same status handling as downloadHandler, but success toasts the server message and closes
	 * this screen with RESULT_OK so the caller can react; failures keep the screen open.
	 */
	@SuppressLint("HandlerLeak")
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				MPContent_Response.parseDeleteObjectiveCustomerResponseFromJson(msg.getData().getByteArray("resp"));
				if (!MPContent_Response.handleTimeoutandLockout(ManageObjectiveCustomerActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(ManageObjectiveCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(ManageObjectiveCustomerActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage_objective_customer);
		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.lab_customer_info);
		ImageView rightButton = (ImageView) findViewById(R.id.titleRightButton);
		rightButton.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		customer = (CustomerModel) intent.getSerializableExtra("customer");
		// If the caller put no "from" extra this is null, and the delete button stays visible.
		from = intent.getExtras().getString("from");
		// Asks for three dictionary groups joined by "[OF]"; the group names match those
		// initActivity filters on, and the views are only filled once this reply succeeds.
		sendDownloadDataRequest("products[OF]marketingsteps[OF]clientlevels");
	}

	/**
	 * Shows the wait dialog, then submits a POST carrying the user's auto id and the data key; the
	 * reply arrives in downloadHandler.
	 */
	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(UserModel.instance.getAutoId(), datakey),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Runs only after a successful download, so dataList is set; entries whose group is none of
	 * the three names are dropped.
	 */
	private void initActivity() {
		starLevelList = new ArrayList<DictionaryDataModel>();
		stepList = new ArrayList<DictionaryDataModel>();
		productList = new ArrayList<DictionaryDataModel>();
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getGroup().equals("clientlevels")) {
				starLevelList.add(dataList.get(i));
			} else if (dataList.get(i).getGroup().equals("marketingsteps")) {
				stepList.add(dataList.get(i));
			} else if (dataList.get(i).getGroup().equals("products")) {
				productList.add(dataList.get(i));
			}
		}
		star_level_txt = (TextView) findViewById(R.id.star_level_txt);
		star_level_txt.setText(customer.getLevelName());
		follow_up_step_txt = (TextView) findViewById(R.id.follow_up_step_txt);
		follow_up_step_txt.setText(customer.getFinishedStepName());
		intention_product_listview = (SVListView) findViewById(R.id.intention_product_listview);
		String[] strs;
		// The customer's products are stored as ids joined by "[OF]"; a value without the
		// separator is treated as a single id.
		if(customer.getProduct().contains("[OF]")) {
			strs = OFUtils.breakStr2Array(customer.getProduct(), "[OF]");
		} else {
			strs = new String[] {
					customer.getProduct()
			};
		}
		// Check the products whose id appears in the customer's product list
		for(int j=0; j<productList.size(); j++) {
			int id1 = productList.get(j).getChildId();
			productList.get(j).setChecked("N");
			// Compares the id as a decimal string: for example, strs {"3","7"} with childId 7
			// gives "7".equals("7") and sets "Y", while every other product stays "N".
			for(int i=0; i<strs.length; i++) {
				if((id1+"").equals(strs[i])) {
					productList.get(j).setChecked("Y");
					break;
				}
			}
		}
		productAdapter = new CheckboxListAdapter(this, R.id.remark_txt, productList);
		intention_product_listview.setAdapter(productAdapter);
		remark_txt = (TextView) findViewById(R.id.remark_txt);
		remark_txt.setText(customer.getRemark());
		customer_name_txt = (TextView) findViewById(R.id.customer_name_txt);
		customer_name_txt.setText(customer.getName());
		identityno_txt = (TextView) findViewById(R.id.identityno_txt);
		identityno_txt.setText(customer.getIdentityno());
		customer_mobile_txt = (TextView) findViewById(R.id.customer_mobile_txt);
		customer_mobile_txt.setText(customer.getMobilePhone());
		customer_phone_txt = (TextView) findViewById(R.id.customer_phone_txt);
		customer_phone_txt.setText(customer.getPhoneNumber());
		customer_sex_txt = (TextView) findViewById(R.id.customer_sex_txt);
		// Only the value 1 shows the male label; any other value, including 0, shows the female
		// one.
		if (customer.getSex() == 1) {
			customer_sex_txt.setText(R.string.sex_man);
		} else {
			customer_sex_txt.setText(R.string.sex_woman);
		}
		email_txt = (TextView) findViewById(R.id.email_txt);
		email_txt.setText(customer.getEmail());
		address_txt = (TextView) findViewById(R.id.address_txt);
		address_txt.setText(customer.getAddress());
		agency_txt = (TextView) findViewById(R.id.agency_txt);
		agency_txt.setText(customer.getAgency());
		TextView delete_btn = (TextView) findViewById(R.id.delete_btn);

		// Hidden when opened from the members screen, so that path offers no delete.
		if (from != null && from.equals("MembersManageActivity")) {
			delete_btn.setVisibility(View.GONE);
		} else {
			delete_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Click handler bound by the layout; the title back button and the delete button are the only
	 * ids handled.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if(view.getId() == R.id.delete_btn) {
			AlertDialog.Builder ab = new AlertDialog.Builder(ManageObjectiveCustomerActivity.this);
			ab.setTitle(R.string.simpledialog_title);
			ab.setMessage(R.string.msg_delete_possible_customer);
			// The positive button carries the cancel label and does nothing; the negative button
			// carries the OK label and is the one that sends the delete.
			ab.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					sendDeleteRequest(customer.getId());
				}
			});

			AlertDialog dialog = ab.create();
			// Not cancelable, so the user must pick one of the two buttons.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * Creates a new non-dismissable dialog on each call and stores it in waitBar; the previous one
	 * is only replaced, not dismissed here.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	/**
	 * Posts the delete for the given customer id with the user's auto id; deleteHandler receives
	 * the reply.
	 */
	private void sendDeleteRequest(int id) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.getDeleteObjectiveCustomerJson_Request(UserModel.instance.getAutoId(), id), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(deleteHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 from a child screen is passed unchanged to this activity's caller and
		// closes this screen too.
		if(resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the caller gets RESULT_CANCELED, the same as with the title
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
