/*
 * Builds a leave request form from a JSON template in the app assets, lists its fields, lets the
 * user edit each field in a separate dialog activity chosen by input type, and posts the filled
 * form to the service. onCreate loads the template into dynamicItemList and drops hidden rows and
 * unlabeled first group rows, then binds the adapter. Edits come back through onActivityResult
 * under request code 102 and are merged into the same list by property key. The save button checks
 * mandatory fields and date order before submitting, and submitHandler dismisses the wait dialog
 * and, on status "0", reloads the form from the template.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.drasania.adapter.DynamicItemListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.DynamicItemHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLeavelInfoActivity extends Activity {
	private TextView titleTxt;
	private ImageView left;
	private ImageView right;
	// Background Task
	private Dialog waitBar;
	private String title;
	/**
	 * Always true here; clickItem combines it with each item's own editable flag, and it is also
	 * handed to every adapter built.
	 */
	private boolean isEditable = true;
	/**
	 * The rows on screen after filtering; dialog results are written into these beans, and
	 * refreshActivity replaces the whole list.
	 */
	private ArrayList<DynamicItemBean> dynamicItemList;
	// UniversalImageLoader
	private DisplayImageOptions options;
	// Dynamic ListView display
	private ListView dynamicitem_listview;
	private DynamicItemListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; Android rejects the request once
		// content is set, so this order cannot change.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_leavel_info);

		// Default title layout, replaced when the app metadata key "title_style" names another
		// layout that ResoureExchange resolves to an id.
		int theTitleStyle = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			theTitleStyle = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, theTitleStyle);
		titleTxt = (TextView) findViewById(R.id.titleText);
		left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.title_menu_btn);
		right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.icon_save);

		// With no extras the title stays null and the title text is left empty.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			title = b.getString("title");
		}

		titleTxt.setText(title);
		dynamicItemList = parseDownloadDynamicitemFormResponseFromJson();
		initActivity();

	}

	/**
	 * Expects an object whose "body" holds a "data" array, which DynamicItemHelper turns into
	 * beans and then a menu list. Returns null if the text fails before "data" is read, and an
	 * empty list when "data" is empty.
	 */
	private ArrayList<DynamicItemBean> parseDownloadDynamicitemFormResponseFromJson() {
		ArrayList<DynamicItemBean> itemBeans = null;
		String tempStr = getFromAssets("leaveform.txt");
		Log.e("leaveform",tempStr);
		JSONObject obj;
		try {
			obj = new JSONObject(tempStr);
			JSONObject object = obj.getJSONObject("body");
			JSONArray values = object.getJSONArray("data");
			itemBeans = new ArrayList<DynamicItemBean>();
			if (values != null) {
				int valueCount = values.length();
				if (valueCount > 0) {
					DynamicItemBean[] itemBean = DynamicItemHelper
							.getCheckItemBeans(values.toString());
					itemBeans.addAll(DynamicItemHelper.getMenuList(itemBean));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemBeans;
	}

	/**
	 * Joins the lines without their line breaks, which is harmless for JSON. On a read error it
	 * returns whatever text was read, possibly "".
	 */
	private String getFromAssets(String fileName) {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * Matching rows are gathered first and removed afterwards, so the list is not changed while it
	 * is being walked. A row is dropped if it is hidden, or if it is a group header at index 0
	 * with no label. refreshActivity repeats this filter, so both must be kept in step.
	 */
	private void initActivity() {
		ArrayList<DynamicItemBean> temps = new ArrayList<DynamicItemBean>();
		for (int i = 0; i < dynamicItemList.size(); i++) {
			DynamicItemBean temp = dynamicItemList.get(i);
			if (temp.isHidden() == true
					|| (temp.getIsGroup().equals("Y") && temp.getPropindex() == 0 && (temp
							.getProplabel() == null || "".equals(temp
							.getProplabel())))) {
				temps.add(temp);
			}
		}
		dynamicItemList.removeAll(temps);
		// Shows the placeholder photo while loading and for empty image URIs, and caches images in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.result_photo)
				.showImageForEmptyUri(R.drawable.result_photo)
				.cacheInMemory(true).cacheOnDisk(true).build();
		dynamicitem_listview = (ListView) findViewById(R.id.dynamicitem_listview);
		adapter = new DynamicItemListAdapter(this,
				R.layout.checkitemlistitem_text, dynamicItemList, isEditable,
				options);
		// On the first call the list has no adapter yet, so it is attached here.
		if (dynamicitem_listview.getAdapter() == null) {
			dynamicitem_listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		dynamicitem_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickItem(position);
					}
				});
	}

	/**
	 * The clicked position is used directly as an index into dynamicItemList, the list given to
	 * the adapter. A row opens only when both the item and the activity are editable.
	 */
	private void clickItem(int itemIndex) {
		boolean isReadonly = false;
		isReadonly = !(dynamicItemList.get(itemIndex).isEditable() && isEditable);
		if (!isReadonly) {
			// Input types are compared ignoring case: decimal, integer, text and input open the
			// text dialog, select opens the single choice list, date opens the date picker, and
			// any other type does nothing. Every branch uses request code 102, so onActivityResult
			// handles them the same way.
			if (dynamicItemList.get(itemIndex).getInputtype()
					.equalsIgnoreCase("decimal")
					|| dynamicItemList.get(itemIndex).getInputtype()
							.equalsIgnoreCase("integer")
					|| dynamicItemList.get(itemIndex).getInputtype()
							.equalsIgnoreCase("text")
					|| dynamicItemList.get(itemIndex).getInputtype()
							.equalsIgnoreCase("input")) {
				Intent intent = new Intent(this,
						Dialog_CheckItemSubmitTextActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(itemIndex));
				startActivityForResult(intent, 102);
			} else if (dynamicItemList.get(itemIndex).getInputtype()
					.equalsIgnoreCase("select")) {
				Intent intent = new Intent(this,
						Dialog_CheckItemSubmitSingleChoiceListActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(itemIndex));
				startActivityForResult(intent, 102);

			} else if (dynamicItemList.get(itemIndex).getInputtype()
					.equalsIgnoreCase("date")) {
				Intent intent = new Intent(this,
						Dialog_CheckItemSubmitDateActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(itemIndex));
				startActivityForResult(intent, 102);
			}

		}
	}

	/**
	 * Returns the first row whose optional flag is "M" and whose value is null or empty, or null
	 * when every mandatory row is filled. It scans the whole visible list, group rows included.
	 */
	private DynamicItemBean getEmptyCheckItemResult() {
		DynamicItemBean checkItemBean = null;
		if (dynamicItemList != null && dynamicItemList.size() > 0) {
			for (int i = 0; i < dynamicItemList.size(); i++) {
				if (dynamicItemList.get(i).getOptional() != null && !dynamicItemList.get(i).getOptional().equals("")
						&& dynamicItemList.get(i).getOptional().equals("M")) {
					if ((dynamicItemList.get(i).getPropvalue() == null || dynamicItemList.get(i).getPropvalue().equals(""))) {
						checkItemBean = dynamicItemList.get(i);
						break;
					}
				}
			}
		}
		return checkItemBean;
	}

	/**
	 * Any earlier dialog is dismissed first so only one is shown. It cannot be cancelled, so it
	 * stays up until submitHandler dismisses it.
	 */
	private void showWaitBar() {
		if (waitBar != null) {
			waitBar.dismiss();
		}
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 999 from a child is passed on to this activity's caller, and the form
		// closes. Otherwise a result for 102 with data is merged and the list redrawn. A dialog
		// closed without data changes nothing.
		if (resultCode == 999) {
			setResult(resultCode, intent);
			finish();
		} else if (requestCode == 102 && intent != null) {
			refreshCheckItem(intent);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes the values of the rows keyed "startdate" and "enddate"; if a key repeats, the last row
	 * wins. Comparison happens only when both are non-empty, and because before() is strict, equal
	 * dates pass.
	 */
	private boolean checkDate(ArrayList<DynamicItemBean> list)
	{
		boolean flag = true;
		String startdate = "";
		String enddate = "";
		for(int i = 0; i < list.size(); i++)
		{
			DynamicItemBean obj = list.get(i);
			if(obj.getPropkey().equals("startdate"))
			{
				startdate = obj.getPropvalue();
			}
			else if(obj.getPropkey().equals("enddate"))
			{
				enddate = obj.getPropvalue();
			}
		}
		if(!startdate.equals("") && !enddate.equals(""))
		{
			Date d1 = OFUtils.getDateFromString(startdate);
			Date d2 = OFUtils.getDateFromString(enddate);

			if(d2.before(d1))
			{
				Toast.makeText(this, R.string.msg_enddate_before_than_startdate, Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}

		return flag;
	}
	/**
	 * Only non-group rows are sent. Checks run in order: a missing mandatory field shows a toast
	 * with "XXX" replaced by that field's label and stops; then date order; only then is the wait
	 * dialog shown and the POST queued with the user's id.
	 */
	private void sendSubmitFormRequest() {
		ArrayList<DynamicItemBean> dynamicitemBeans = new ArrayList<DynamicItemBean>();
		for (DynamicItemBean itemBean : dynamicItemList) {
			if (!itemBean.getIsGroup().equals("Y")) {
				dynamicitemBeans.add(itemBean);
			}
		}
		DynamicItemBean checkItemBean = this.getEmptyCheckItemResult();
		if (checkItemBean != null) {
			String checkEmptyMsg = getString(R.string.msg_checkitem_empty_msg);
			checkEmptyMsg = checkEmptyMsg.replace("XXX", checkItemBean.getProplabel());
			MyToast.makeText(this, checkEmptyMsg, Toast.LENGTH_SHORT).show();
		} else {
			if(checkDate(dynamicitemBeans))
			{
				showWaitBar();
				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPContent_Request.submitLeaveInfoJson_Request(
								UserModel.instance.getAutoId(), dynamicitemBeans),
						"POST", AddLeavelInfoActivity.this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(submitHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		}
	}

	/**
	 * Runs with what 1 when a response arrived under the "resp" key, and with 2 on a network
	 * failure. The wait dialog is dismissed in every case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				// Parsing stores the status and message in static HttpMsg fields, which the
				// following lines read at once.
				MPContent_Response
						.parseSubmitLeaveInfoResponseFromJson(msg.getData()
								.getByteArray("resp"));
				// When the timeout or lockout case is handled there, nothing further happens here.
				if (MPContent_Response.handleTimeoutandLockout(
						AddLeavelInfoActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				}
				// Status "0" means success: the server message is shown and the form is reloaded
				// from the template. Any other status shows the server message, or the generic
				// network error when that message is empty.
				if ("0".equals(HttpMsg.response_st)) {
					MyToast.makeText(AddLeavelInfoActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					refreshActivity();
				} else {
					if (HttpMsg.response_msg != null
							&& !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(AddLeavelInfoActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(AddLeavelInfoActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddLeavelInfoActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void submitFormSuccess() {
		setResult(-1);
		finish();
	}

	/**
	 * Result code 0 is RESULT_CANCELED; both the title's left button and the back key end here.
	 */
	private void back() {
		setResult(0);
		finish();
	}

	/**
	 * Dispatches on the view id: the title's left button cancels and the right button submits.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			// back
			back();
		} else if (view.getId() == R.id.titleRightButton) {
			sendSubmitFormRequest();
		}
	}


	/**
	 * Rereads the template and applies the same filter as initActivity, then attaches a new
	 * adapter. It reuses the image options created in initActivity, so initActivity must already
	 * have run.
	 */
	private void refreshActivity() {
		dynamicItemList = parseDownloadDynamicitemFormResponseFromJson();
		ArrayList<DynamicItemBean> temps = new ArrayList<DynamicItemBean>();
		for (int i = 0; i < dynamicItemList.size(); i++) {
			DynamicItemBean temp = dynamicItemList.get(i);
			if (temp.isHidden() == true
					|| (temp.getIsGroup().equals("Y") && temp.getPropindex() == 0 && (temp
							.getProplabel() == null || "".equals(temp
							.getProplabel())))) {
				temps.add(temp);
			}
		}
		dynamicItemList.removeAll(temps);
		adapter = new DynamicItemListAdapter(this,
				R.layout.checkitemlistitem_text, dynamicItemList, isEditable,
				options);
		dynamicitem_listview.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back is treated as cancel, and returning true consumes the key so the default handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Copies the returned value into every row with the same property key.
	 */
	private void refreshCheckItem(Intent data) {
		Bundle b = data.getExtras();
		if (b != null) {
			DynamicItemBean checkItemBean = (DynamicItemBean) b
					.getSerializable("checkitem");
			if (checkItemBean != null) {
				int j;
				for (j = 0; j < dynamicItemList.size(); j++) {
					DynamicItemBean temp = dynamicItemList.get(j);
					if ((temp.getPropkey().equals(checkItemBean.getPropkey()))) {
						if (!temp.getPropvalue().equals(
								checkItemBean.getPropvalue())) {
							temp.setPropvalue(checkItemBean.getPropvalue());
						}
					}
				}
				// When the returned item has options, the sub option list is built from it, and
				// the first option whose code equals the new value is marked "Y" only if that code
				// is non-empty. The search stops at that option either way.
				if (checkItemBean.getItemOptionBeans() != null
						&& checkItemBean.getItemOptionBeans().length > 0) {
					ArrayList<CheckItemSubOptionBean> menulist = DynamicItemHelper
							.getSubOptionList(checkItemBean);
					j = 0;
					while (j < menulist.size()) {
						if (menulist.get(j).getCode()
								.equals(checkItemBean.getPropvalue())) {
							if (menulist.get(j).getCode() != null
									&& !menulist.get(j).getCode().equals("")) {
								menulist.get(j).setChecked("Y");
							}
							break;
						}
						j++;
					}
				}
			}
		}
	}
}
