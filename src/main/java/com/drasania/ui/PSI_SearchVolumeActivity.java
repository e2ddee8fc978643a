/*
 * Looks up the sell-in and sell-out volumes of an outlet's products for one day, as a read-only
 * view. onCreate reads the outlet from the extras, hides the save button, makes both total fields
 * non-focusable and requests today's data. Picking a different day in the date dialog zeroes the
 * shown volumes and queries that day. historyhandler takes each reply on the main thread, checks
 * the shared HttpMsg status fields, and on success refreshListView fills the totals and the list
 * from productlist.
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

import com.drasania.adapter.PSI_ListViewAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class PSI_SearchVolumeActivity extends Activity {
	private PSI_ListViewAdapter listadapter;
	private ListView listview;
	private EditText et_date;
	private EditText et_totalvolume_in;
	private EditText et_totalvolume_out;
	private ArrayList<PSI_ProductPSIBean> productlist; 
	/**
	 * Wait dialog of the latest query, dismissed by historyhandler.
	 */
	private Dialog g_waitBar = null;
	/**
	 * Boxed copies of the extras; they stay null when the activity starts without extras.
	 */
	private Integer outletid;
	private String outletname;
	private Long outletcategory;
	private String outletcategoryname;
	private String outletchannel;
	private String outletchannelname;
	private String type;
	/**
	 * Query day in the form yyyy-MM-dd; showDateDialog parses it by character position.
	 */
	private String date;
	private String isown;
	private TextView tv_totalvolume_in;
	private TextView tv_totalvolume_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_submitvolume);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) this.findViewById(R.id.customer_title);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.outletid = bundle.getInt("outletid");
			this.outletname = bundle.getString("outletname");
			this.outletcategory = bundle.getLong("outletcategory");
			this.outletcategoryname = bundle.getString("outletcategoryname");
			this.outletchannel = bundle.getString("outletchannel");
			this.outletchannelname = bundle.getString("outletchannelname");
			this.isown = bundle.getString("isown");
		}
		// The outlet name serves as the screen title.
		title.setText(outletname);
		// 显示返回键按钮
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		date = OFUtils.getCurrentDate();
		// 隐藏保存按钮
		Button btnSubmit = (Button)this.findViewById(R.id.psi_submitvolume_button);
		btnSubmit.setVisibility(View.GONE);
		// 添加查询日期选择
		et_date = (EditText) this.findViewById(R.id.psi_submitvolume_date_editview);
		et_date.setText(OFUtils.getCurrentDate());
		// Copies the field's text into date first, so the picker opens on the day shown and not on
		// today.
		et_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				date = et_date.getText().toString();
				showDateDialog();
			}
		});
		tv_totalvolume_in = (TextView)this.findViewById(R.id.psi_submitvolume_totalin_textview);
		tv_totalvolume_in.setText(R.string.psi_submitvolume_sellin_total);
		et_totalvolume_in = (EditText) this.findViewById(R.id.psi_submitvolume_totalvolumein_editview);
		// Totals are display-only and are filled from the reply.
		et_totalvolume_in.setFocusable(false);
		tv_totalvolume_out = (TextView)this.findViewById(R.id.psi_submitvolume_totalout_textview);
		tv_totalvolume_out.setText(R.string.psi_submitvolume_sellout_total);
		et_totalvolume_out = (EditText) this.findViewById(R.id.psi_submitvolume_totalvolumeout_editview);
		et_totalvolume_out.setFocusable(false);
		listview = (ListView)this.findViewById(R.id.psi_submitvolume_listview);
		sendDownloadHistoryPSIRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private int index = -1;
	private String totalvolume_in = null;
	private String totalvolume_out = null;
	
	/**
	 * Needs date laid out as yyyy-MM-dd: characters 0-3 give the year, 5-6 the month, 8 onward the
	 * day. Calendar months are zero-based, so month "03" becomes 2. Any other layout throws from
	 * substring or parseInt.
	 */
	protected void showDateDialog() {
		Calendar c=Calendar.getInstance();
		int year=Integer.parseInt(date.substring(0,4));
		int month=Integer.parseInt(date.substring(5,7))-1;
		int day=Integer.parseInt(date.substring(8));
		c.set(year, month, day);
		DatePickerDialog dialog = new DatePickerDialog(this, 
				dateListener, 
	            c.get(Calendar.YEAR),
	            c.get(Calendar.MONTH), 
	            c.get(Calendar.DAY_OF_MONTH)
				);
		dialog.show();
	}
	
	/**
	 * Zeroes each product's volumes and sets its pos status to "B", and zeroes both totals; it
	 * does nothing before a list has arrived.
	 */
	protected void clearVolume() {
		if (productlist ==null || productlist.size()<=0)
			return ;
		for (int i = 0; i < productlist.size(); i++) {
			productlist.get(i).setVolumein("0");
			productlist.get(i).setVolumeout("0");
			productlist.get(i).setPos_status("B");
		}
		date = et_date.getText().toString();
		et_totalvolume_in.setText("0");
		et_totalvolume_out.setText("0");
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		// Builds the picked day as yyyy-MM-dd with zero padding; the picker's month is zero-based,
		// so month 2 and day 5 give "-03-05". Only a day that differs from the field's text
		// triggers the reset and a new query; picking the same day again does nothing.
		public void onDateSet(DatePicker view, int year, int month,int dayOfMonth) {
			date = et_date.getText().toString();
			String y,m,d;
			y=String.valueOf(year);
			m=String.valueOf(month+1);
			if(month+1<10){
				m="0"+m;
			}
			d=String.valueOf(dayOfMonth);
			if(dayOfMonth<10){
				d="0"+d;
			}
			String datestr= y + "-" + m + "-" + d;
			if (!date.equals(datestr)) {
				et_date.setText(datestr);
				date = datestr;
				clearVolume();
				sendDownloadHistoryPSIRequest();
			}
		}
	};

	/**
	 * 发送查询
	 */
	private void sendDownloadHistoryPSIRequest() {

		// The query sends the user id, the chosen day and the outlet id and category.
		String urlstr = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(urlstr, PSIRequest.getPSIHistorySalesJson_Request(UserModel.instance
				.getAutoId(), date, outletid, outletcategory), "POST", PSI_SearchVolumeActivity.this);

		httpEngine.setHttpListener(historyhandler);
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.loading));
		// Cancelling the wait dialog only sets the engine's cancel flag.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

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

	protected void changePSIStatus() {
		if (productlist == null || productlist.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < productlist.size(); i++) {
				productlist.get(i).setPos_status("M");
			}
			return;
		}
	}

	/**
	 * 历史销量查询结果处理事件
	 */
	@SuppressLint("HandlerLeak")
	private Handler historyhandler = new Handler() {
		boolean isok;
		// what 1 carries the reply bytes under "resp" and what 2 is reported as a network error;
		// other values are ignored and leave the dialog open.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// productlist is replaced by every reply, an empty one included, before any status
				// check.
				productlist = PSIResponse.parseSearchPSIHistoryResultResponseFromJson(PSI_SearchVolumeActivity.this, msg
						.getData().getByteArray("resp"));
				if (PSIResponse.handleTimeoutandLockout(
						PSI_SearchVolumeActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}

				// An empty list never refreshes the view, even with status "0": an empty status
				// gives the generic network error, and any other status shows the server message.
				if (productlist.size() == 0) {
					if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
						if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SearchVolumeActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
							return;
						}
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SearchVolumeActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SearchVolumeActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else{//判断是否成功获取数据
					// A filled list is shown only with status "0"; otherwise the server message,
					// or the generic error when that message is empty.
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						refreshListView();
					}else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SearchVolumeActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SearchVolumeActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_SearchVolumeActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};

	/**
	 * 刷新页面ListView
	 */
	protected void refreshListView() {
		// Both totals are read from the first product alone, and a new adapter replaces the old
		// one on each refresh.
		if (productlist ==null || productlist.size()<=0)
			return ;
		et_totalvolume_in.setText(productlist.get(0).getTotalvolumein());
		et_totalvolume_out.setText(productlist.get(0).getTotalvolumeout());
		listadapter = new PSI_ListViewAdapter(this,
				R.layout.psi_editlistview_item, productlist);
		listview.setAdapter(listadapter);
	}
	
	/**
	 * 回退键退出
	 * 
	 * @param target
	 */
	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			// -1 equals Activity.RESULT_OK.
			setResult(-1);
			this.finish();
		}

	}

}
