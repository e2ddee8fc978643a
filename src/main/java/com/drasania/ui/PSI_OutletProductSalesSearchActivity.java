/*
 * Shows one outlet's per-product sales volume, sell-out or sell-in, for a date range picked by the
 * user. onCreate takes the outlet details, report type and menu config from the intent extras and
 * sets both dates to today. searchClick enforces the configured minimum gap between searches and a
 * same-month range, then sendSearchOutletProductSalesListRequest posts the query on HttpTaskPool
 * with a cancellable wait dialog. The handler parses the reply, records the search time through
 * PSIService when the status is "0", shows the first bean's total volume and rebinds the list.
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

import com.drasania.adapter.PSI_OutletProductSalesSearchListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_ProductSalesBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.DateTimeHelper;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class PSI_OutletProductSalesSearchActivity extends Activity{

	private EditText et_starttime;
	private EditText et_endtime;
	private String starttime;
	private String endtime;
	private ListView listview;
	
	private PSI_OutletProductSalesSearchListAdapter listadapter;
	/**
	 * Result beans from the last reply; refreshListView binds them and the first bean supplies the
	 * total shown in totalvolume.
	 */
	private ArrayList<PSI_ProductSalesBean> imeilist;
	private TextView totalvolume;
	private Long outletcategory;
	private String outletcategoryname;
	private String outletchannel;
	private String outletchannelname;
	private String isown;
	private String outletname;
	private Integer outletid;
	/**
	 * Replaced by the "type" extra whenever extras exist, so it can become null; onCreate
	 * null-checks it, and any value other than the two known ones leaves the layout's default
	 * labels.
	 */
	private String type = "sellout_volume";
	
	/**
	 * 1 means the start field and 2 the end field; showDateDialog sets it before showing the
	 * picker so dateListener knows which field to update.
	 */
	private int dialogid;
	
	private Dialog g_waitBar = null;
	private String menuextra;
	private String delaymins ="0"; // minutes required between searches
	/**
	 * Template in which each "X" is replaced by the minutes left before another search is allowed.
	 */
	private String delaymsg; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_outletsalessearchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mpl_custom_title);
		TextView title = (TextView)findViewById(R.id.customer_title);

		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Bundle.getInt gives 0 and getLong gives 0 when the key is absent, so a missing
			// outlet id is sent as 0.
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname");
			isown = bundle.getString("isown");
			type = bundle.getString("type");
			menuextra = bundle.getString("menuextra");
			// getConfig parses menuextra, so this must run after menuextra is read; without extras
			// delaymins keeps "0" and delaymsg stays null, which is harmless because the message
			// is used only when delaymins is not "0".
			delaymins = getConfig("salessearchinterval");
			if (delaymins==null) delaymins= "0";
			delaymsg = getConfig("salessearchintervalmsg");
			if (delaymsg==null) delaymsg = getString(R.string.psi_imeisearch_msg);
		}
		title.setText(outletname);
		
		TextView totalvolume_title = (TextView)findViewById(R.id.psi_searchproductsalesvolume_total_textview);
		TextView product_volume = (TextView)findViewById(R.id.psi_outletsales_searchresult_volume_textview);
		if (type != null && type.equals("sellout_volume")){
			totalvolume_title.setText(R.string.psi_totalsellout);
			product_volume.setText(R.string.psi_volume_sellout);
		} else if (type != null && type.equals("sellin_volume")){
			totalvolume_title.setText(R.string.psi_totalsellin);
			product_volume.setText(R.string.psi_volume_sellin);
		}
		totalvolume = (TextView)findViewById(R.id.psi_searchproductsalesvolume_total_value);
		
		 Button back_btn = (Button)findViewById(R.id.customer_title_back_btn);
	     back_btn.setVisibility(View.VISIBLE);
	     
		et_starttime = (EditText)findViewById(R.id.psi_checkinoutsearch_startdate_edittext);
		et_starttime.setText(OFUtils.getCurrentDate());
		// showDateDialog reads the year from characters 0-4, the month from 5-7 and the day from 8
		// on, so these strings must keep that layout, as dateListener writes it.
		starttime = OFUtils.getCurrentDate();
		
		et_endtime = (EditText)findViewById(R.id.psi_checkinoutsearch_enddate_edittext);
		et_endtime.setText(OFUtils.getCurrentDate());
		endtime = OFUtils.getCurrentDate();
		
		
		
		et_starttime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showDateDialog(starttime,1);
			}
			
		});
	
		et_endtime.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showDateDialog(endtime,2);
			}
			
		});
		
		
		listview = (ListView)findViewById(R.id.psi_outletproductsalessearch_listview);
	}


	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returns the property as a string, or null when menuextra is absent, does not parse or lacks
	 * the key; every exception is swallowed so callers fall back to their own defaults.
	 */
	private String getConfig(String property) {
		String ret = null; 
		try {
			JSONObject root = JSONHelper.getJSONString(menuextra);
			if (root!=null) {
				ret = root.optString(property, null);
			}
		}
		catch (Exception e) {};
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	


	protected void showDateDialog(String datestring,int id){
		this.dialogid = id;
		Calendar c = Calendar.getInstance();
		
		int year = Integer.parseInt(datestring.substring(0, 4));
		// Calendar months are zero-based, so the text month is reduced by one here and
		// dateListener adds it back.
		int month = Integer.parseInt(datestring.substring(5, 7))-1;
		int day = Integer.parseInt(datestring.substring(8));
		
		c.set(year, month, day);
	
		DatePickerDialog dialog = new DatePickerDialog(this, dateListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}
	
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datepicker, int year, int month,
				int day) {
			
			// The picker's month is zero-based; month index 2 and day 5 become "03" and "05",
			// keeping the fixed yyyy-MM-dd positions that showDateDialog and searchClick slice.
			String sMonth = String.valueOf(month+1);
			if(month+1<10){
				sMonth = "0"+sMonth;
			}
			String sDay = String.valueOf(day);
			if(day < 10) {
				sDay = "0"+sDay;
			}
			String sDate = year + "-" + sMonth + "-" + sDay;
			
			if(dialogid == 1){
				et_starttime.setText(sDate);
				starttime = sDate;
				
			}else if(dialogid == 2){
				et_endtime.setText(sDate);
				endtime = sDate;
			}
			// Only a warning: the chosen date is already stored, and searchClick does not repeat
			// this check.
			if(!DateTimeHelper.compareData(starttime, endtime)){
				MyToast.makeText(PSI_OutletProductSalesSearchActivity.this, R.string.datecompare_unvalid_msg, Toast.LENGTH_SHORT).show();
			}
		}		
	};
	
	private void updateCheckinoutList(){
		imeilist = new ArrayList<PSI_ProductSalesBean>();
		for(int i =0;i<10;i++){
			PSI_ProductSalesBean bean = new PSI_ProductSalesBean();
			bean.setProductname("Product Name"+i);
			bean.setTotalvolume("2"+i);
			imeilist.add(bean);
		}
		totalvolume.setText(imeilist.get(0).getTotalvolume());
		listadapter = new PSI_OutletProductSalesSearchListAdapter(this,R.layout.psi_outletsalessearch_listitem, imeilist);
		
		listview.setAdapter(listadapter);

	}
	/**
	 * Builds the visit record saved after a successful search; only action, outlet fields and the
	 * current date-time as row version are set, with start and end left null.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action) {
		PSI_VisittimeRecordBean bean = new PSI_VisittimeRecordBean();
		
		bean.setAction(action);
		bean.setOutletid(outletid);
		bean.setOutletname(outletname);
		bean.setOutletcategory(outletcategory);
		bean.setOutletcategoryname(outletcategoryname);
		bean.setStarttime(null);
		bean.setEndtime(null);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		return bean;
	}
	
	public void searchClick(View view){
		if(view.getId() == R.id.psi_checkinoutsearch_search_button){
			// Looks up the last search recorded today for this outlet under the same action name
			// that the handler saves.
			String lastSearchdt = PSIService.getPSIVisitedOutletAction(OFUtils.getCurrentDate(), outletid, "PSI_ACTION_SEARCH_SALES");
			if (lastSearchdt != null && !delaymins.equals("0")) {
				long lastsm = OFUtils.getDateTimeFromString(lastSearchdt).getTime();
				long nowsm = OFUtils.getDateTimeFromString(OFUtils.getCurrentDateTime()).getTime();
				int delay = Integer.parseInt(delaymins);
				// With delaymins "5" and a last search 3.5 minutes ago, 210000 ms is at most
				// 300000, the integer division gives 3, so gapmin is 2 and the toast says 2
				// minutes remain.
				if ((nowsm-lastsm)<= (delay * 60 *1000)) {
					int gapmin = delay - (int)((nowsm-lastsm)/(60*1000l));
					MyToast.makeText(this, delaymsg.replace("X", String.valueOf(gapmin)), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The "yyyy-MM" prefixes must match, so a range crossing a month boundary is refused
			// with a toast and no request is sent.
			String stMonth = starttime.substring(0, 7);
			String etMonth = endtime.substring(0, 7);
			if(!stMonth.equals(etMonth)){
				MyToast.makeText(this, R.string.psi_searchperiod_invalidmsg, Toast.LENGTH_SHORT).show();;
			} else {
				
				sendSearchOutletProductSalesListRequest();
			}
			
	
		}
	}


	/**
	 * The request carries the user's auto id, both dates, the outlet, its category, isown and
	 * type; the reply arrives through handler.
	 */
	private void sendSearchOutletProductSalesListRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(
				serviceUrl,
				PSIRequest.getPSIOutletSalesHistoryJson_Request(UserModel.instance.getAutoId(),starttime,endtime,outletid,outletcategory,isown,type), 
				"POST",this);
		httpEngine.setHttpListener(handler);
		
		g_waitBar = new MyTransparentDialog(this, getString(R.string.searching));
		// Cancelling the wait dialog only flags the engine as cancelled; the handler may still
		// receive a message afterwards.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(
					DialogInterface arg0) {
				if (httpEngine != null)
					httpEngine.setCancel(true);
			}
			
		});
		
		// Shown before submitting so that g_waitBar is set when the handler dismisses it.
		g_waitBar.show();
    	
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Message 1 carries the raw reply under "resp" and message 2 signals failure; after parsing,
	 * status and message are read from the static HttpMsg fields, where "0" is success.
	 */
	@SuppressLint("HandlerLeak")
	private  Handler handler = new  Handler() {
		boolean isok = false;
		
		@Override
		public void  handleMessage(Message msg) { 
			super.handleMessage(msg);
			
			// Success
			if  (msg.what == 1 ) {
				imeilist =PSIResponse.parseSearchPSIOutletSalesHistoryResultResponseFromJson(PSI_OutletProductSalesSearchActivity.this, msg.getData().getByteArray( "resp" ));
				// the search counts for the interval once the server has answered it
				if ("0".equals(HttpMsg.response_st)) {
					PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SEARCH_SALES"));
				}
				// When the reply is a timeout or lockout that handleTimeoutandLockout deals with,
				// only the wait dialog is closed and the list is left unchanged.
				if(PSIResponse.handleTimeoutandLockout(PSI_OutletProductSalesSearchActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();
				}else{					
					// An empty list shows the server's message if a status came back, otherwise a
					// generic network error.
					if(imeilist.size()<1){
						if(HttpMsg.response_st!=null && !"".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletProductSalesSearchActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}else if(HttpMsg.response_msg!=null && !HttpMsg.response_msg.equals("")){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletProductSalesSearchActivity.this,R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}else{
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletProductSalesSearchActivity.this,R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}
					} else  {
						if("0".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							// The reply's total volume is read from the first bean, so this relies
							// on the list being non-empty, as checked above.
							totalvolume.setText(imeilist.get(0).getTotalvolume());
							refreshListView();
						}else{
							if(HttpMsg.response_msg!=null && !"".equals(HttpMsg.response_msg)){
								g_waitBar.dismiss();
								MyToast.makeText(PSI_OutletProductSalesSearchActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
							}else{
								g_waitBar.dismiss();
								MyToast.makeText(PSI_OutletProductSalesSearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
							}
						}		
					}	
					
				} 
				
				
				
			}
			//Fail
			if  (msg.what == 2 ) {
				// Transport failure: close the dialog and report a network error; no search time
				// is recorded, so the interval does not start.
				g_waitBar.dismiss();
				MyToast.makeText(PSI_OutletProductSalesSearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
  
		} 

	};
	/**
	 * A new adapter is built on each search so the list shows the freshly parsed imeilist.
	 */
	protected void refreshListView() {
		
		// create new list adapter
		listadapter = new PSI_OutletProductSalesSearchListAdapter(this,R.layout.psi_outletsalessearch_listitem, imeilist);
		listview.setAdapter(listadapter);
		listadapter.notifyDataSetChanged();
	}
	
	/**
	 * Finishes with RESULT_OK only when the title bar's back button is the view that was clicked.
	 */
	public void backClick(View target){
		if(target.getId() == R.id.customer_title_back_btn){
			setResult(RESULT_OK);
			finish();
		}
	}
}
