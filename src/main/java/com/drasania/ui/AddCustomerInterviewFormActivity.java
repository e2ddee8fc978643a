/*
 * Shows a visit-record form for the customer passed in the launching intent and posts the filled
 * form to the service. onCreate shows a blocking wait dialog and requests dictionary data for
 * three groups. downloadHandler stores the parsed list in dataList and, when the status is "0",
 * calls initActivity, which splits the list into products, marketing steps and client levels and
 * pre-fills them from the customer. Submitting reads the form back from those same model objects
 * and posts it; submitHandler closes the screen with RESULT_OK when the status is "0".
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.CheckboxListAdapter;
import com.drasania.adapter.SpinnerAdapter;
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
import java.util.List;

public class AddCustomerInterviewFormActivity extends Activity {
	/**
	 * Read from the "customer" intent extra in onCreate; initActivity and sendSubmitDataRequest
	 * both read its fields.
	 */
	private CustomerModel customer;
	private RadioGroup invitation_status_group;
	private SVListView interview_product_group;
	private SVListView finished_step_group;
	private Spinner star_level_spinner;
	/**
	 * Stays null until initActivity runs, so clickButton uses it to ignore submit until the
	 * dictionary data has loaded.
	 */
	private EditText remark_txt;

	private CheckboxListAdapter productAdapter;
	private CheckboxListAdapter finishedStepAdapter;

	/**
	 * Replaced on every showWaitBar call; each handler dismisses whichever dialog was created
	 * last.
	 */
	private Dialog waitBar;
	private ArrayList<DictionaryDataModel> dataList;
	private List<DictionaryDataModel> productList;
	private List<DictionaryDataModel>  finishedStepList;
	private List<DictionaryDataModel> starLevelList;

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				dataList = MPContent_Response
						.parseDownloadDictionaryDataListResponseFromJson(msg
								.getData().getByteArray("resp"));

				if (!MPContent_Response.handleTimeoutandLockout(
						AddCustomerInterviewFormActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {

					if (null != HttpMsg.response_st
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {

							initActivity();

						} else {
							MyToast.makeText(AddCustomerInterviewFormActivity.this,
									HttpMsg.response_msg, 0).show();
						}
					} else if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(AddCustomerInterviewFormActivity.this,
								HttpMsg.response_msg, 0).show();
					} else {
						MyToast.makeText(AddCustomerInterviewFormActivity.this,
								R.string.network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddCustomerInterviewFormActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				MPContent_Response
						.parseSaveObjectiveCustomerInterviewFormResponseFromJson(msg
						.getData().getByteArray("resp"));

				if (!MPContent_Response.handleTimeoutandLockout(
						AddCustomerInterviewFormActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {

					if (null != HttpMsg.response_st
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {

							setResult(RESULT_OK);
							finish();

						} else {
							MyToast.makeText(AddCustomerInterviewFormActivity.this,
									HttpMsg.response_msg, 0).show();
						}
					} else if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(AddCustomerInterviewFormActivity.this,
								HttpMsg.response_msg, 0).show();
					} else {
						MyToast.makeText(AddCustomerInterviewFormActivity.this,
								R.string.network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddCustomerInterviewFormActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so these two lines cannot
		// swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_interview_form);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.title_customer_interview);
		ImageView right_button = (ImageView)findViewById(R.id.titleRightButton);
		right_button.setVisibility(View.INVISIBLE);
		
		customer = (CustomerModel)getIntent().getSerializableExtra("customer");
		
		// The three group keys are joined with "[OF]"; initActivity matches the returned items by
		// these same group names.
		sendDownloadDataRequest("products[OF]marketingsteps[OF]clientlevels");
	}

	/**
	 * The dialog cannot be cancelled by a touch or by back, so it stays up until one of the
	 * handlers dismisses it.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(),
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(
						UserModel.instance.getAutoId(),
						datakey),
				"POST", this);
		httpEngine.setHandlerType(0);
		httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Runs only after a successful download, because it reads dataList. Items whose group matches
	 * none of the three names are dropped.
	 */
	private void initActivity() {
		invitation_status_group = (RadioGroup) findViewById(R.id.invitation_status_group);
		
		// extract productlist and marketingstepslist and clientlevellist array from dataList
		productList = new ArrayList<DictionaryDataModel>();
		finishedStepList = new ArrayList<DictionaryDataModel>();
		starLevelList = new ArrayList<DictionaryDataModel>();
        // Each piece is later parsed with Integer.parseInt, so a non-numeric id would throw
        // NumberFormatException.
        String[] productIds = OFUtils.breakStr2Array(customer.getLastInterviewProducts(), "[OF]");

		for(int i=0; i<dataList.size(); i++) {
			DictionaryDataModel obj = dataList.get(i);
			if(obj.getGroup().equals("products")) {
                // find selected objects
                if(productIds != null && productIds.length > 0) {
                    // Stops at the first matching id. For ids ["3","7"], item 7 is set to "N" at
                    // j=0, then to "Y" at j=1 before the break; item 5 ends as "N".
                    for(int j=0; j<productIds.length; j++) {
                        if(obj.getChildId() == Integer.parseInt(productIds[j])) {
                            obj.setChecked("Y");
                            break;
                        } else {
                            obj.setChecked("N");
                        }
                    }
                } else {
                    obj.setChecked("N");
                }

				productList.add(obj);
			} else if(obj.getGroup().equals("marketingsteps")) {
				// Marketing steps always start unchecked, whatever the customer's history.
				obj.setChecked("N");
                finishedStepList.add(obj);
			} else if(obj.getGroup().equals("clientlevels")) {
				// Client levels get no checked flag; they feed the spinner only.
				starLevelList.add(obj);
			}
		}
        // create product adapter
		interview_product_group = (SVListView) findViewById(R.id.interview_product_group);
		productAdapter = new CheckboxListAdapter(this, R.id.remark_txt, productList);
		interview_product_group.setAdapter(productAdapter);
        interview_product_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The "Y"/"N" flag is stored on the shared model object, and getCheckData reads it
                // from there later, so the adapter only needs a redraw.
                DictionaryDataModel obj = productList.get(position);
                if(obj.getChecked().equals("N")) {
                    obj.setChecked("Y");
                } else {
                    obj.setChecked("N");
                }

                productAdapter.notifyDataSetChanged();
            }
        });

        // create finished step adapter
		finished_step_group = (SVListView) findViewById(R.id.finished_step_group);
		finishedStepAdapter = new CheckboxListAdapter(this, R.id.remark_txt, finishedStepList);
		finished_step_group.setAdapter(finishedStepAdapter);
        finished_step_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same toggle as the product list, applied to finishedStepList.
                DictionaryDataModel obj = finishedStepList.get(position);
                if(obj.getChecked().equals("N")) {
                    obj.setChecked("Y");
                } else {
                    obj.setChecked("N");
                }

                finishedStepAdapter.notifyDataSetChanged();
            }
        });

		star_level_spinner = (Spinner) findViewById(R.id.star_level_spinner);
		SpinnerAdapter starLevelAdapter = new SpinnerAdapter(this, R.layout.listview_spinner_item2, starLevelList);
		star_level_spinner.setAdapter(starLevelAdapter);
        // Defaults to the first level when none matches the customer's level; if several match,
        // the last one wins.
        int index = 0;
        for(int i=0; i<starLevelList.size(); i++) {
            if(starLevelList.get(i).getChildId() == customer.getLevelId()) {
                index = i;
            }
        }

        star_level_spinner.setSelection(index);

		remark_txt = (EditText) findViewById(R.id.remark_txt);
	}

	/**
	 * The left title button cancels. Submit does nothing until initActivity has set remark_txt.
	 */
	public void clickButton(View v) {
		if (v.getId() == R.id.titleLeftButton) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.submit_btn && remark_txt != null) {
			getCheckData();
		}
	}

	private void getCheckData() {
        RadioButton radioButton = (RadioButton) findViewById(invitation_status_group.getCheckedRadioButtonId());
        String interview_resource;
        // Sends "1" when the checked button's label equals btn_initiative_visit, otherwise "2".
        if(radioButton.getText().equals(getString(R.string.btn_initiative_visit))) {
            interview_resource = "1";
        } else {
            interview_resource = "2";
        }

        // get selected products
        String interview_products = "";
        for(int i=0; i<productList.size(); i++) {
            DictionaryDataModel obj = productList.get(i);
            if(obj.getChecked().equals("Y")) {
                // "[OF]" is added only once the string is non-empty. For checked ids 4 and 9 at
                // positions 1 and 3, the result goes "4", then "4[OF]9". If nothing is checked,
                // the result is an empty string.
                if(i != 0 && !interview_products.equals("")) {
                    interview_products += "[OF]" + obj.getChildId();
                } else {
                    interview_products += obj.getChildId();
                }
            }
        }

        // get selected finished step
        String finished_step = "";
        for(int i=0; i<finishedStepList.size(); i++) {
            DictionaryDataModel obj = finishedStepList.get(i);
            if(obj.getChecked().equals("Y")) {
                // Joined the same way as the products, for example "2[OF]5".
                if(i != 0 && !finished_step.equals("")) {
                    finished_step += "[OF]" + obj.getChildId();
                } else {
                    finished_step += obj.getChildId();
                }
            }
        }

        // get selected star level
        int selected_star_level = ((DictionaryDataModel)star_level_spinner.getSelectedItem()).getChildId();

        // get remark
        String remark = remark_txt.getText().toString();

        sendSubmitDataRequest(interview_resource, interview_products, finished_step, selected_star_level, remark);
	}

    /**
     * Uses the signed-in user's auto id and the customer's id along with the form values. The
     * reply goes to submitHandler.
     */
    private void sendSubmitDataRequest(String interview_resource, String interview_products, String finished_step, int star_level, String remark) {
        showWaitBar();
        HttpEngine httpEngine = new HttpEngine(SettingsModel.instance
                .getService_Url(),
                MPContent_Request.getSubmitObjectiveCustomerInterviewFormJson_Request(
                        UserModel.instance.getAutoId(),
                        customer.getId(), interview_resource, interview_products, finished_step, star_level, remark), "POST", this);
        httpEngine.setHandlerType(0);
        httpEngine.setHttpListener(submitHandler);
        HttpTaskPool.getInstance().submit(httpEngine);
    }

	/**
	 * 模拟back功能
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity that returns code 999 has its result and data passed up unchanged, and
		// this screen closes too.
		if(resultCode == 999) {
			this.setResult(resultCode, data);
			this.finish();
		}
	}

	/**
	 * 返回按钮事件响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_CANCELED and consumes the key; any other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
