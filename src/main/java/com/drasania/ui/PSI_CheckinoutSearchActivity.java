/*
 * Lets the user pick a start and end date and search the check-in and check-out records of one
 * outlet, whose id, name, category and channel arrive in the launching intent's extras. The chosen
 * dates are kept as yyyy-MM-dd strings in starttime and endtime, and both date fields share one
 * picker listener, which uses dialogid to know which field it is filling. A search posts a request
 * through an HttpEngine run on the shared HttpTaskPool and shows a cancellable wait dialog. The
 * reply comes back as a Message to the handler, which parses it, checks the static HttpMsg status
 * fields, and then fills the list or shows a toast.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.PSI_CheckInOutSearchListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_CheckinoutSearchResultBean;
import com.drasania.psicore.R;
import com.drasania.utils.DateTimeHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class PSI_CheckinoutSearchActivity extends Activity {

	/**
	 * The outlet fields stay null when the intent has no extras bundle, and they are sent that way
	 * in the search request.
	 */
	private Long outletcategory;
	private String outletcategoryname;
	private String outletchannel;
	private String outletchannelname;
	private Integer outletid;
	private String outletname;
	EditText et_starttime, et_endtime;
	private Dialog g_waitBar = null;
	private String starttime, endtime;
	/**
	 * 1 selects the start field and 2 the end field; showDateDialog sets it before opening the
	 * picker and onDateSet reads it.
	 */
	private int dialogid;
	ListView listview;
	private PSI_CheckInOutSearchListAdapter listadapter;
	/**
	 * Holds the rows of the latest search; each parsed response replaces it.
	 */
	ArrayList<PSI_CheckinoutSearchResultBean> imeilist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_checkinoutsearchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);

		TextView title = (TextView) findViewById(R.id.customer_title);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt and getLong give 0 for a missing key, and getString gives null.
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname");
		}

		title.setText(outletname);
		((Button) findViewById(R.id.customer_title_back_btn)).setVisibility(View.VISIBLE);

		et_starttime = (EditText) findViewById(R.id.psi_checkinoutsearch_startdate_edittext);
		// The start and end fields and their backing strings all begin at the current date;
		// showDateDialog later slices these strings by character position.
		et_starttime.setText(OFUtils.getCurrentDate());
		starttime = OFUtils.getCurrentDate();

		et_endtime = (EditText) findViewById(R.id.psi_checkinoutsearch_enddate_edittext);
		et_endtime.setText(OFUtils.getCurrentDate());
		endtime = OFUtils.getCurrentDate();

		et_starttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDateDialog(starttime, 1);
			}
		});

		et_endtime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDateDialog(endtime, 2);
			}
		});
		listview = (ListView) findViewById(R.id.psi_checkinoutsearch_listview);
	}

	/**
	 * Reads the year from characters 0 to 3, the month from 5 and 6 and the day from 8 onward, so
	 * the text must keep the yyyy-MM-dd layout or parseInt throws; 1 is taken from the month
	 * because Calendar months count from zero.
	 */
	protected void showDateDialog(String date, int id) {

		dialogid = id;
		Calendar c = Calendar.getInstance();

		int year = Integer.parseInt(date.substring(0, 4));

		int month = Integer.parseInt(date.substring(5, 7)) - 1;

		int day = Integer.parseInt(date.substring(8));

		c.set(year, month, day);

		DatePickerDialog dialog = new DatePickerDialog(PSI_CheckinoutSearchActivity.this, dateListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * The picker gives a zero-based month, so 1 is added; a month or day below 10 gets a leading
	 * zero, so month 2 and day 5 become "03" and "05", keeping the layout that showDateDialog
	 * slices.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker datePicker, int year, int month, int day) {

			String y, m, d;
			y = String.valueOf(year);
			m = String.valueOf(month + 1);
			if ((month + 1) < 10) {
				m = "0" + m;
			}
			d = String.valueOf(day);
			if (day < 10) {
				d = "0" + d;
			}
			String datestr = y + "-" + m + "-" + d;
			if (dialogid == 1) {
				et_starttime.setText(datestr);
				starttime = datestr;
			}

			else if (dialogid == 2) {
				et_endtime.setText(datestr);
				endtime = datestr;
			}

			// This only warns: the chosen date is already stored and a later search is not
			// blocked.
			if (!DateTimeHelper.compareData(starttime, endtime))

			{

				MyToast.makeText(PSI_CheckinoutSearchActivity.this, R.string.datecompare_unvalid_msg, Toast.LENGTH_SHORT)
						.show();

			}

		}

	};

	/**
	 * Created without a Looper during construction, so it runs on the thread that built the
	 * activity; what 1 carries the response bytes under "resp" and what 2 signals a request
	 * failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		boolean isok;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				imeilist = PSIResponse.parseSearchPSICheckInOutResultResponseFromJson(
						PSI_CheckinoutSearchActivity.this, msg.getData().getByteArray("resp"));
				// When the timeout or lockout check returns true, only the wait dialog is closed
				// and the list is left as it was.
				if (PSIResponse.handleTimeoutandLockout(PSI_CheckinoutSearchActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else {
					// An empty result clears the list first; the toast then shows the server
					// message if a status is present, and the generic network error otherwise.
					if (imeilist.size() < 1) {
						refreshListView();
						if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckinoutSearchActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckinoutSearchActivity.this, R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckinoutSearchActivity.this, R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {

						// A non-empty result is shown only when the status is "0"; any other
						// status leaves the list unchanged and shows the server message, or the
						// generic error if there is none.
						if ("0".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							refreshListView();
						} else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckinoutSearchActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckinoutSearchActivity.this, R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_CheckinoutSearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT)
						.show();
			}

		};
	};

	// Fills the list with sample entries.
	private void updateCheckinoutList() {
		imeilist = new ArrayList<PSI_CheckinoutSearchResultBean>();
		for (int i = 0; i < 10; i++) {
			PSI_CheckinoutSearchResultBean bean = new PSI_CheckinoutSearchResultBean();
			bean.setName("tester" + i);
			bean.setStarttime("2012-09-10 10:00:00");
			bean.setEndtime("2012-09-10 10:00:00");
			bean.setCheckinnum(i + 1);
			bean.setCheckoutnum(i + 1);
			imeilist.add(bean);
		}
		listadapter = new PSI_CheckInOutSearchListAdapter(this, R.layout.psi_checkinoutsearch_listitem, imeilist);
		listview.setAdapter(listadapter);

	}

	/**
	 * Only a click on the search button starts a request; clicks from other views are ignored.
	 */
	public void searchClick(View view) {

		if (view.getId() == R.id.psi_checkinoutsearch_search_button) {
			sendDownloadCHeckinoutSearchListRequest();
		}

	}

	/**
	 * The request uses the user's auto id, the outlet id and category, and the current date
	 * strings. g_waitBar is replaced on every search, and the handler dismisses the most recent
	 * dialog.
	 */
	private void sendDownloadCHeckinoutSearchListRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl, PSIRequest.getPSICheckInOutSearchJson_Request(
				UserModel.instance.getAutoId(), outletid, outletcategory, starttime, endtime), "POST",
				PSI_CheckinoutSearchActivity.this);
		httpEngine.setHttpListener(handler);

		g_waitBar = new MyTransparentDialog(PSI_CheckinoutSearchActivity.this, getString(R.string.searching));

		// Cancelling the wait dialog sets the engine's cancel flag instead of closing the
		// activity.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		// The dialog is shown before the task is submitted, so the handler always has a dialog to
		// dismiss.
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);

	}

	/**
	 * Builds a new adapter over the current imeilist, so the list shows that exact list instance.
	 */
	protected void refreshListView() {
		listadapter = new PSI_CheckInOutSearchListAdapter(this, R.layout.psi_checkinoutsearch_listitem, imeilist);
		listview.setAdapter(listadapter);
		listadapter.notifyDataSetChanged();
	}

	/**
	 * Only the title back button finishes the activity, and it reports RESULT_OK.
	 */
	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
