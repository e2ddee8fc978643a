/*
 * Lets the user pick a start and end date and search one outlet's IMEI records for that period
 * over HTTP, then shows the results grouped by product name in an expandable list. The date
 * pickers write into the shared starttime/endtime fields. searchClick applies a per-outlet time
 * limit between searches and a same-month rule before calling sendDownloadIMEISearchListRequest.
 * That method runs the request on HttpTaskPool and reports back through handler. The handler
 * parses the reply, saves the results and the search time through PSIService, and rebuilds the
 * list. The wait dialog g_waitBar is created just before each request and dismissed on every reply
 * with what 1 or 2.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.PSI_IMEISearchExpandableListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_IMEISearchResultItemBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.DateTimeHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PSI_IMEISearchByPeriodActivity extends Activity {
	private EditText imei;
	private ExpandableListView listview;
	private PSI_IMEISearchExpandableListAdapter listadapter;
	private Dialog g_waitBar = null;
	private ArrayList<PSI_IMEISearchResultItemBean> imeilist;

	private Integer outletid;
	private String outletname;
	private Long outletcategory;
	private String outletcategoryname;
	private ArrayList<String> group;
	private Map<String, ArrayList<PSI_IMEISearchResultItemBean>> childs = new HashMap<String, ArrayList<PSI_IMEISearchResultItemBean>>();
	/**
	 * delaymins is the minimum gap in minutes between searches, kept as the string from the
	 * extras; the value "0" turns the gap check in searchClick off.
	 */
	private String type,delaymins="0",delaymsg;
	private EditText et_starttime;
	private EditText et_endtime;
	private String starttime;
	private String endtime;
	
	/**
	 * Set by showDateDialog just before the picker opens (1 for start, 2 for end), so the shared
	 * dateListener knows which field and string to update.
	 */
	private int dialogid;

	/**
	 * Builds a zero-padded yyyy-MM-dd string, the format that showDateDialog and the month check
	 * in searchClick slice by position. The picker's month is zero-based, so month 2 becomes "03".
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {

			String y = String.valueOf(year);
			String m = String.valueOf(month + 1);
			if ((month + 1) < 10) {
				m = "0" + m;
			}
			String d = String.valueOf(dayOfMonth);
			if (dayOfMonth < 10) {
				d = "0" + d;
			}
			String datestr = new StringBuilder(String.valueOf(y)).append("-")
					.append(m).append("-").append(d).toString();
			if (dialogid == 1) {
				et_starttime.setText(datestr);
				starttime = datestr;
			} else if (dialogid == 2) {
				et_endtime.setText(datestr);
				endtime = datestr;
			}

			// A false result from compareData only shows a toast. The picked date stays stored and
			// can still be searched.
			if (!DateTimeHelper.compareData(starttime, endtime)) {
				MyToast.makeText(PSI_IMEISearchByPeriodActivity.this,
						R.string.datecompare_unvalid_msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the raw reply bytes under "resp"; what 2 is treated as a failed
			// request and only shows the network error.
			if (msg.what == 1) {
				imeilist = PSIResponse.parseSearchPSIIMEIResultResponseFromJson(
						PSI_IMEISearchByPeriodActivity.this, msg.getData()
								.getByteArray("resp"));
				// the search counts for the interval once the server has answered it
				if ("0".equals(HttpMsg.response_st)) {
					PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SEARCH_IMEI"));
				}
				// When this returns true, the status has been handled there. Here the dialog is
				// only closed, with no save or list refresh.
				if(PSIResponse.handleTimeoutandLockout(PSI_IMEISearchByPeriodActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();
				}else if(imeilist.size() < 1){
					PSIService.savePSIIMEIResultList(imeilist);
					refreshListView();
					if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchByPeriodActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchByPeriodActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchByPeriodActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					PSIService.savePSIIMEIResultList(imeilist);
					refreshListView();
				} else {
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchByPeriodActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchByPeriodActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_IMEISearchByPeriodActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.psi_imeisearchbyperiodlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) this.findViewById(R.id.customer_title);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			type = bundle.getString("type");
			
			// Missing extras fall back to no gap ("0") and the built-in message. delaymsg must
			// contain "X", which searchClick replaces with the remaining minutes.
			delaymins = bundle.getString("imeisearchinterval");
			if(delaymins == null){
				delaymins="0";
			}
			delaymsg = bundle.getString("imeisearchintervalmsg");
			if(delaymsg == null){
				delaymsg=this.getString(R.string.psi_imeisearch_msg);
			}
		}
		title.setText(R.string.psi_imeisearch_title);

		Button back = (Button) findViewById(R.id.customer_title_back_btn);
		back.setVisibility(View.VISIBLE);
		
		et_starttime = (EditText) findViewById(R.id.psi_imeisearch_startdate_edittext);
		// Both dates start as today, so a first search covers one day and passes the same-month
		// check.
		et_starttime.setText(OFUtils.getCurrentDate());
		starttime = OFUtils.getCurrentDate();
		et_endtime = (EditText) findViewById(R.id.psi_imeisearch_enddate_edittext);
		et_endtime.setText(OFUtils.getCurrentDate());
		endtime = OFUtils.getCurrentDate();
		et_starttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDateDialog(starttime, 1);

			}
		});
		et_endtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDateDialog(endtime, 2);
			}
		});

		// get Listview
		listview = (ExpandableListView) findViewById(R.id.psi_imeisearchbyperiod_listview);
	}

	/**
	 * Expects date in yyyy-MM-dd form: characters 0-3 are the year, 5-6 the month (made zero-based
	 * for Calendar), and 8 onward the day. For example, month "07" becomes index 6.
	 */
	protected void showDateDialog(String date, int id) {

		dialogid = id;
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7)) - 1;
		int day = Integer.parseInt(date.substring(8));
		c.set(year, month, day);
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	

	/**
	 * Reacts only to the search button. It can return early because of the gap rule or the month
	 * rule, and in both cases no request is sent.
	 */
	public void searchClick(View view) {
		int viewid = view.getId();
		if (viewid == R.id.psi_imeisearch_search_button) {
			// Refuse a new search while the configured interval since the last one today has not passed
			String lastSearchdt = PSIService.getPSIVisitedOutletAction(OFUtils.getCurrentDate(), outletid, "PSI_ACTION_SEARCH_IMEI");
			if(lastSearchdt != null && !delaymins.equals("0")){
				long lastsm = OFUtils.getDateTimeFromString(lastSearchdt).getTime();
				long nowsm= OFUtils.getDateTimeFromString(OFUtils.getCurrentDateTime()).getTime();
				int delay=Integer.parseInt(delaymins);
				// Example: delay 10 and last search 3.5 minutes ago, so 210000 <= 600000. gapmin
				// is 10 - 3 = 7, because the elapsed time is truncated to whole minutes. The toast
				// then shows the message with X replaced by 7.
				if((nowsm - lastsm) <= (delay * 60 * 1000)){
					int gapmin = delay-(int)((nowsm - lastsm) / (60 * 1000));
					MyToast.makeText(this, delaymsg.replace("X", String.valueOf(gapmin)), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// Characters 0-6 are year-month, so start and end must fall in the same calendar
			// month.
			String stMonth = starttime.substring(0, 7);
			String etMonth = endtime.substring(0, 7);
			if (!stMonth.equals(etMonth)) {
				MyToast.makeText(PSI_IMEISearchByPeriodActivity.this,
						R.string.psi_searchperiod_invalidmsg,
						Toast.LENGTH_SHORT).show();
			} else {
				sendDownloadIMEISearchListRequest();
			}
		}

	}

	public void myClick(View view) {
		int viewid = view.getId();
		if (viewid == R.id.psi_imeiscan_listitem_deletebutton) {
		}

	}

	private void sendDownloadIMEISearchListRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		// The request carries the current user's id, the outlet, the type passed in the extras,
		// and the chosen period. It is sent by POST.
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				PSIRequest.getPSIIMEISearchByPeriodJson_Request(
						UserModel.instance.getAutoId(), outletid, type,
						starttime, endtime), "POST", this);
		// The handler must be set before submit, because the engine reports back through it with
		// what 1 or 2.
		httpEngine.setHttpListener(this.handler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.searching));
		// Cancelling the wait dialog only sets the engine's cancel flag. What happens to a reply
		// that is already on its way depends on HttpEngine.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Builds the record saved after a successful search. Start and end times are null, and the row
	 * version holds the current date-time, the moment of this search.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action) {
		PSI_VisittimeRecordBean relv = new PSI_VisittimeRecordBean();
		relv.setAction(action);
		relv.setOutletid(outletid);
		relv.setOutletname(outletname);
		relv.setOutletcategory(outletcategory);
		relv.setOutletcategoryname(outletcategoryname);
		relv.setStarttime(null);
		relv.setEndtime(null);
		relv.setRowversion(OFUtils.getCurrentDateTime());
		return relv;
	}

	/**
	 * Group keys come from the results stored through PSIService. Each group's children are the
	 * rows of imeilist whose pname equals the key, found by a full scan for each group. A null or
	 * empty group list clears childs.
	 */
	protected void refreshListView() {
		group = PSIService.getPSIIMEIResultGroupProductName();
		if (group != null && group.size() > 0) {
			childs.clear();
			for (int i = 0; i < group.size(); i++) {
				String groupkey = group.get(i);
				ArrayList<PSI_IMEISearchResultItemBean> childArray = new ArrayList<PSI_IMEISearchResultItemBean>();
				for (int j = 0; j < imeilist.size(); j++) {
					if (imeilist.get(j).getPname().equals(groupkey)) {
						childArray.add(imeilist.get(j));
					}
				}
				childs.put(groupkey, childArray);
			}
		}else{
			childs.clear();
		}
		// A new adapter is built on every refresh rather than updating the old one.
		listadapter = new PSI_IMEISearchExpandableListAdapter(this,group, childs);
		listview.setAdapter(listadapter);
		if (group != null) {
			for (int i = 0; i < group.size(); i++) {
			}
		}
		listadapter.notifyDataSetChanged();
	}

	/**
	 * Only the title back button closes the screen, and it returns RESULT_OK to the caller.
	 */
	public void backClick(View target) {
		int viewid = target.getId();
		if (viewid == R.id.customer_title_back_btn) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
