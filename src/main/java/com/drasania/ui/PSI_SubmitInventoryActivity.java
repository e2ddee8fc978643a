/*
 * Lets the user enter per-product inventory counts for one outlet and upload them to the server.
 * onCreate reads the outlet details from the intent extras and fills the list from the locally
 * stored product list. It then asks the server for the product list, and producthandler rebuilds
 * the list when that succeeds. Tapping a row stores its position in index and opens a dialog that
 * edits that row. The submit button posts the whole productlist, and psihandler then marks the
 * rows "M" and saves the counts locally. Both requests share the g_waitBar dialog and read the
 * static HttpMsg fields after parsing.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.PSI_ListEditorAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_IMEISalesSearchResultBean;
import com.drasania.model.PSI_ProductBean;
import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class PSI_SubmitInventoryActivity extends Activity {
	
	private String                            date;                           //日期
	/**
	 * Always set to "3" in onCreate and stamped onto every row bean that refreshListView builds.
	 */
	private String                            type;                           //库存
	private EditText                          et_date;                        //盘点日期
	private EditText                          et_totalvolume_in;              //总进货
	private EditText                          et_totalvolume_out;             //总销售
	private TextView						  tv_totalvolume_in;              //总进货
	private TextView						  tv_totalvolume_out;             //总销售

	/**
	 * These outlet fields come from the intent extras; they stay null if the activity starts
	 * without extras.
	 */
	private Integer                           outletid;                       //门店Item		
	private String                            outletname;                     //门店Item
	private Long                              outletcategory;                 //门店Item
	private String                            outletcategoryname;             //门店Item
	private String                            outletchannel;                  //门店Item
	private String                            outletchannelname;              //门店Item
	/**
	 * Passed to PSIService to choose which products and saved records load; "Y" also triggers the
	 * visit-time record after upload.
	 */
	private String                            isown;                          //是否自有产品
	
	private ListView                          listview;                       //列表
	private PSI_ListEditorAdapter       	  listadapter;                    //列表适配器
	
	/**
	 * Rows shown and edited in the list; rebuilt by refreshListView and sent whole by the upload
	 * request.
	 */
	private ArrayList<PSI_ProductPSIBean>     productlist;                    //产品列表
	private ArrayList<PSI_IMEISalesSearchResultBean> imeisaleslist;           //IMEI销售列表
	/**
	 * Replaced by each send method, so the handlers dismiss whichever wait dialog was shown last.
	 */
	private Dialog                            g_waitBar = null;
	/**
	 * Position of the row last tapped; showTextDialog and its buttons read it, so it must be set
	 * before the dialog opens.
	 */
	int                                       index = -1;
	/**
	 * Filled from saved records or from the edit box at submit time, then written to local storage
	 * after a successful upload.
	 */
	private String totalvolume_in=null;//总进货
	private String totalvolume_out=null;//总销售
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//设置标题的布局
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		//设置页面的布局
		this.setContentView(R.layout.psi_submitvolume);
		// The custom title layout can only be applied after the content view is set, and the
		// feature request must come before setContentView.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		TextView title=(TextView)this.findViewById(R.id.customer_title);
		
		Bundle bundle = getIntent().getExtras(); 
		if(bundle!= null)
		{
			// Bundle.getInt returns 0 when the key is missing, so outletid becomes 0 rather than
			// null if the bundle exists but lacks this key.
			outletid=bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory=bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname");
			isown=bundle.getString("isown");
		}
		type="3";		title.setText(R.string.psi_menu_submit_owninventory);
				
		Button custtitlebackbtn = (Button)this.findViewById(R.id.customer_title_back_btn);
		custtitlebackbtn.setVisibility(View.VISIBLE);
		
		// showDateDialog parses this string by position, so it must keep the year at characters
		// 0-3, the month at 5-6 and the day from 8 onward.
		date=OFUtils.getCurrentDate();
		
		//盘点日期
		et_date = (EditText)findViewById(R.id.psi_submitvolume_date_editview);
		et_date.setText(OFUtils.getCurrentDate());
		// The current text is copied into date first, so the picker opens on the date shown in the
		// box.
		et_date.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				date = et_date.getText().toString();
				showDateDialog();
			}
			
		});
		LinearLayout ll_date_layout = (LinearLayout)findViewById(R.id.psi_submitvolume_date_layout);
		// The date row is hidden, so the date normally stays at the value set above.
		ll_date_layout.setVisibility(View.GONE);
		//总进货
		tv_totalvolume_in = (TextView)findViewById(R.id.psi_submitvolume_totalin_textview);
		tv_totalvolume_in.setText(R.string.psi_submitvolume_sellin_total);
		et_totalvolume_in = (EditText)findViewById(R.id.psi_submitvolume_totalvolumein_editview);

		//总销售
		tv_totalvolume_out = (TextView)findViewById(R.id.psi_submitvolume_totalout_textview);
		tv_totalvolume_out.setText(R.string.psi_submitvolume_sellout_total);
		et_totalvolume_out = (EditText)findViewById(R.id.psi_submitvolume_totalvolumeout_editview);
		// The totals start at "0" and are then hidden, so the non-blank check in submitClick still
		// passes when nothing was typed.
		et_totalvolume_in.setText("0");
		et_totalvolume_out.setText("0");

		tv_totalvolume_in.setVisibility(View.GONE);	
		et_totalvolume_in.setVisibility(View.GONE);
		tv_totalvolume_out.setVisibility(View.GONE);
		et_totalvolume_out.setVisibility(View.GONE);
		//产品列表
		listview = (ListView)this.findViewById(R.id.psi_submitvolume_listview);
		// The first fill uses only local data; if nothing is stored yet, productlist stays null
		// until the download handler refreshes it.
		refreshListView();

		//listview单击事件的处理
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The position is kept in a field because the dialog's button callbacks run later
				// and need the same row.
				index=arg2;

				showTextDialog( productlist.get(index).getProductname(),productlist.get(index).getVolumein(),productlist.get(index).getVolumeout());	

			}

			
		});
		
		// This request runs after the list is set up because its success branch calls
		// refreshListView again.
		sendDownloadProductRequest();
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}
	
	protected void showDateDialog() {

		// The date is split by fixed positions: characters 0-3 give the year, 5-6 give the month
		// minus one (Calendar months start at 0), and the rest gives the day.
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7)) - 1;
		int day= Integer.parseInt(date.substring(8));
		c.set(year, month, day);

		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Builds a zero-padded string from the picked date; for example, picker month 2 and day 7
	 * become "03" and "07". The picker's month is zero-based, hence the +1. Nothing is reloaded
	 * unless the result differs from the current text.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			
			date = et_date.getText().toString();
			
			String y = String.valueOf(year);
			String m = String.valueOf(month + 1);
			if ((month + 1) < 10) {
				m = "0" + m;
			}
			String d = String.valueOf(dayOfMonth);
			if (dayOfMonth < 10) {
				d = "0" + d;
			}
			String datestr = (y + "-" + m + "-" + d);
			if(!date.equals(datestr)){
				
				et_date.setText(datestr);
				date = datestr;
				
				// The counts are cleared and then the rows are rebuilt, so no edits made for the
				// previous date carry over to the new one.
				clearVolume();
				refreshListView();
			}
			
		}
	};

	/**
	 * Copies saved records for the current date, outlet and ownership flag into matching rows by
	 * product id. The inner loop stops at the first match. Totals are taken from each matched
	 * record whose totalvolumein is non-null, so the last such record wins. The returned list is
	 * sized directly, so it is expected to be non-null.
	 */
	private void updateProductSales(){
		
		ArrayList<PSI_ProductPSIBean> psis = PSIService.getPSIProductInventoryList(date, outletid, isown);
		for(int j= 0;j< psis.size();j++){
			for(int k = 0;k<productlist.size();k++){
				// The ids are compared through intValue so that two Integer objects are compared
				// by value, not by reference.
				if(psis.get(j).getProductid().intValue()==productlist.get(k).getProductid().intValue()){
					productlist.get(k).setVolumein(psis.get(j).getVolumein());
					productlist.get(k).setVolumeout(psis.get(j).getVolumeout());
					productlist.get(k).setTotalvolumein(psis.get(j).getTotalvolumein());
					productlist.get(k).setTotalvolumeout(psis.get(j).getTotalvolumeout());

					//读取状态
					productlist.get(k).setPos_status(psis.get(j).getPos_status());
					
					// Records without a total leave the total boxes unchanged.
					if(psis.get(j).getTotalvolumein()!=null){
						//填充总进货和销售
						totalvolume_in = psis.get(j).getTotalvolumein();
						totalvolume_out = psis.get(j).getTotalvolumeout();
						et_totalvolume_in.setText(totalvolume_in);
						et_totalvolume_out.setText(totalvolume_out);	
					}
					//读取门店种类和渠道
					productlist.get(k).setOutletcategory(outletcategory);
					productlist.get(k).setOutletcategoryname(outletcategoryname);
					productlist.get(k).setOutletchannel(outletchannel);
					productlist.get(k).setOutletchannelname(outletchannelname);
					break;
				}
			}
		}
		
		// The fetched list is emptied once its values have been copied into productlist.
		psis.clear();
	}
	
	/**
	 * Overwrites the sold count with the IMEI sales volume for each product found in
	 * imeisaleslist; nothing changes while that list is null.
	 */
	private void updateProductIMEISales(){
			
		if(imeisaleslist!=null){
			for(int j= 0;j< imeisaleslist.size();j++){
				for(int k = 0;k<productlist.size();k++){
					if(imeisaleslist.get(j).getProductid()==productlist.get(k).getProductid()){
						productlist.get(k).setVolumeout(imeisaleslist.get(j).getVolume());
						break;
					}
				}
			}		
		}

	}
	//清空盘点数据
	protected void clearVolume(){		
		// Resets every row to "0"/"0" with status "B" and zeroes the totals, then re-applies any
		// records saved for the date now in the box. It does nothing if the list is null or empty.
		if(productlist!=null&&productlist.size()>0){
			
			for (int i = 0; i < productlist.size(); i++) {
				productlist.get(i).setVolumein("0");
				productlist.get(i).setVolumeout("0");
				productlist.get(i).setPos_status("B");
			}
			date = et_date.getText().toString();
			//填充总进货和销售
			et_totalvolume_in.setText("0");
			et_totalvolume_out.setText("0");
			updateProductSales();
		}
		
	}
	
	/**
	 * Acts only for the submit button. It requires a non-empty list and both total boxes to be
	 * non-blank after trimming, and it stores the trimmed totals first so that psihandler can save
	 * them after the upload.
	 */
	public void submitClick(View view){
		if(view.getId() == R.id.psi_submitvolume_button)
		{
			if(needUpload()&&productlist != null && productlist.size() != 0 && 
					et_totalvolume_in.getText().toString() != null && !et_totalvolume_in.getText().toString().trim().equals("")
					&& et_totalvolume_out.getText().toString() != null && !et_totalvolume_out.getText().toString().trim().equals(""))
			{
				//获取总进货
				totalvolume_in = et_totalvolume_in.getText().toString().trim();
				totalvolume_out = et_totalvolume_out.getText().toString().trim();
				sendUploadProductPSIRequest();
			}
		}
	}
	/**
	 * Always returns true, so only the list and total checks in submitClick decide whether the
	 * upload is sent.
	 */
	private boolean needUpload(){
		return true;
	}
	/**
	 * 提示用户输入盘点数量
	 * @param tile
	 * @param volumein
	 * @param volumeout
	 */
	public void showTextDialog(String tile,String volumein,String volumeout) {
		
		//获取布局 - 输入框布局
		LayoutInflater l_inflater = LayoutInflater.from(this);
		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		View l_dialogView = l_inflater.inflate(R.layout.psi_dialog_text, null);
		
		//输入框布局的EditText内容
		final EditText l_et_itemValueIn = (EditText)l_dialogView.findViewById(R.id.psi_volumeininput_itemvalue);
		final EditText l_et_itemValueOut = (EditText)l_dialogView.findViewById(R.id.psi_volumeoutinput_itemvalue);
		TextView l_tv_itemLabelIn = (TextView)l_dialogView.findViewById(R.id.psi_volumeininput_itemlabel);
		l_tv_itemLabelIn.setText(R.string.psi_inventory_desc);
		// Both fields are prefilled with the row's current values, so leaving a field unchanged
		// keeps its value.
		l_et_itemValueIn.setText(volumein.toString()); 

		l_et_itemValueOut.setText(volumeout.toString());
		// For own products ("Y") the sold-count field is hidden, so only the inventory count can
		// be edited.
		if(productlist.get(index).getIsown().equals("Y")){
			l_dialogView.findViewById(R.id.psi_volumeoutinput_item_layout).setVisibility(View.GONE);	
		}
		
		//Dialog唤起时,弹出键盘
		Handler l_handler = new Handler();
		// The keyboard toggle is delayed 150 ms so that it runs after the dialog has appeared.
		l_handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				//强制开启键盘
				InputMethodManager l_methodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				l_methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}}, 150);
		
		
		//弹出Dialog
		AlertDialog.Builder ab = new AlertDialog.Builder(this); 
		ab.setTitle(tile);    							//标题
		ab.setView(l_dialogView);                       //输入框
        ab.setPositiveButton(getString(R.string.button_save),  
                new DialogInterface.OnClickListener() {  
                    // Any non-empty entry that differs from the row's current value sets the
                    // status to "B" before it is stored. For example, current "5" and entry "7"
                    // give status "B" and volumein "7". Blank entries keep the old value. The row
                    // is then stamped with the current date and a capture timestamp.
                    public void onClick(DialogInterface dialog, int which) {  
                    	
                		//关闭软键盘
                		l_et_itemValueIn.setInputType(InputType.TYPE_NULL);
                		if(!productlist.get(index).getIsown().equals("Y"))
					       l_et_itemValueOut.setInputType(InputType.TYPE_NULL);
                		
                		String resultin = l_et_itemValueIn.getText().toString().trim();  
                		String resultout = l_et_itemValueOut.getText().toString().trim(); 
                		
                		if(resultin != null && !resultin.equals("")&&!resultin.equals(productlist.get(index).getVolumein())){
             				
                			productlist.get(index).setPos_status("B");
                		}
                		if(resultout != null && !resultout.equals("")&&!resultout.equals(productlist.get(index).getVolumeout())){
                			productlist.get(index).setPos_status("B");
                		}

                		if(resultin != null && !resultin.equals("")){
                			productlist.get(index).setVolumein(resultin);
                		}
                		if(resultout != null && !resultout.equals("")){
                			productlist.get(index).setVolumeout(resultout);
                		}
                		
                		productlist.get(index).setWorkdate(date);
                		productlist.get(index).setRowversion(OFUtils.getCaptureDateTime());
                		
                		// The adapter holds productlist, so notifying it is enough to redraw the
                		// edited row.
                		listadapter.notifyDataSetChanged();
                		dialog.dismiss();  
                    }  
                });  
        
        ab.setNegativeButton(getString(R.string.button_cancel),  
                new DialogInterface.OnClickListener() {  

                    // Cancel leaves the row untouched and only closes the keyboard and the dialog.
                    public void onClick(DialogInterface dialog, int which) {  

                    	//关闭软键盘
                		l_et_itemValueIn.setInputType(InputType.TYPE_NULL);
                		if(!productlist.get(index).getIsown().equals("Y"))
					       l_et_itemValueOut.setInputType(InputType.TYPE_NULL);
                        dialog.dismiss();  
                    }  

                  });  
        AlertDialog l_complianceDialog = ab.create();
        l_complianceDialog.show();
	}
	
	/**
	 * Created on the activity's thread, so these callbacks can touch views directly. what 1
	 * carries the response bytes under "resp" and what 2 signals a failed request. Parsing sets
	 * the static HttpMsg status and message that the branches below read.
	 */
	@SuppressLint("HandlerLeak")
	private Handler psihandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			boolean isok = false;			
			
			if(msg.what == 1)
			{
				Bundle b = msg.getData();
				byte[] r = b.getByteArray("resp");
				isok = PSIResponse.parseUploadPSICheckInOutResultResponseFromJson(PSI_SubmitInventoryActivity.this, r);
				
				// A timeout or lockout is handled by PSIResponse itself, so this branch only
				// closes the wait dialog.
				if (PSIResponse.handleTimeoutandLockout(PSI_SubmitInventoryActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else if (!isok) {
					// Statuses "-1" and "-2" show the server's own message; any other failure
					// shows the generic network error.
					if("-1".equals(HttpMsg.response_st) && HttpMsg.response_st != null  && !"".equals(HttpMsg.response_st)){	
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this,HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
					else if("-2".equals(HttpMsg.response_st) && HttpMsg.response_st != null  && !"".equals(HttpMsg.response_st)){	
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this,HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
					else if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){    
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}	
					else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				} else{
						
						// Status "0" is success. The rows are marked "M" before
						// savePSIProductInventoryList, so the saved records carry the uploaded
						// status. A visit-time record is written only for own products.
						if("0".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							refreshPSIStatus();
							
							if(isown!=null && isown.equals("Y")){
								PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_OWNINVENTORY"));
							}
							
							PSIService.savePSIProductInventoryList(date,outletid,totalvolume_in,totalvolume_out,productlist,isown);
							
							MyToast.makeText(PSI_SubmitInventoryActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}					
						else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitInventoryActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}             
						else{
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			else if(msg.what == 2)
			{
				// what 2 means the request failed without a response to parse.
				g_waitBar.dismiss();
				MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	};
	
	/**
	 * Sends every row with the user id, date and ownership flag as a POST. The wait dialog is
	 * shown before the task is queued, so the handler always has a dialog to dismiss. Cancelling
	 * the dialog sets the engine's cancel flag.
	 */
	private void sendUploadProductPSIRequest(){
		
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,PSIRequest.getPSIProductInventoryJson_Request(UserModel.instance.getAutoId(), productlist, date,isown),"POST",this);
		httpEngine.setHttpListener(psihandler);
		
		g_waitBar = new MyTransparentDialog(this, getString(R.string.psi_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}

		});
		g_waitBar.show();
		
		// The request runs in the shared task pool and reports back through psihandler.
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * Same message protocol as psihandler, except that success reloads products instead of saving
	 * counts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler producthandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			boolean isok = false;			
			
			if(msg.what == 1)
			{
				Bundle b = msg.getData();
				byte[] r = b.getByteArray("resp");
				isok = PSIResponse.parseDownloadPSIKeyProductResultResponseFromJson(PSI_SubmitInventoryActivity.this, r);
				
				if (PSIResponse.handleTimeoutandLockout(PSI_SubmitInventoryActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else if (!isok) {
					// Any non-empty failure status shows the server's message; only an empty
					// status falls through to the generic error.
					if(HttpMsg.response_st != null  && !"".equals(HttpMsg.response_st)){	
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this,HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
					else if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){    
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}	
					else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				} else{
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						
						// The product list is read back from local storage after the download. If
						// it is empty, the user sees a toast, but refreshListView still runs.
						ArrayList<PSI_ProductBean> products = PSIService.getPSIProductList(isown,true);
						if(products == null || products.size() == 0)
							MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_own_product_empty,Toast.LENGTH_SHORT).show();
						
						refreshListView();
					}					
					else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}             
					else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}	
				}
			}
			else if(msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast.makeText(PSI_SubmitInventoryActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void sendDownloadProductRequest(){
		
		String serviceUrl = SettingsModel.instance.getService_Url();
		// The download is filtered by the outlet's category and channel and carries the current
		// time.
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,PSIRequest.getPSIInventoryProductJson_Request(UserModel.instance.getAutoId(), OFUtils.getCurrentDateTime(),outletcategory,outletchannel),"POST",this);
		httpEngine.setHttpListener(producthandler);
		
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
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
	 * Builds the visit record for the given action with this outlet's details. Start and end times
	 * are null and the row version is the current time.
	 */
	private PSI_VisittimeRecordBean  getVisititemBean(String action){
		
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
	/**
	 * 更改PSI上传状态
	 */
	protected void changePSIStatus() {
		// Marks as "M" every row whose inventory count is non-null; rows with a null count keep
		// their previous status.
		if(productlist!=null&&productlist.size()>0){
			for (int i = 0; i < productlist.size(); i++) {
				if(productlist.get(i).getVolumein()!=null){
					productlist.get(i).setPos_status("M");
				}
			}
		}

	}
	/**
	 * Rebuilds productlist only when local storage returns products; otherwise the previous list
	 * and adapter stay in place. Each new row starts at "0"/"0" with a shared timestamp, and then
	 * saved counts and IMEI sales are merged in.
	 */
	protected void refreshListView(){
		ArrayList<PSI_ProductBean> products = PSIService.getPSIProductList(isown,true);
		//填充本地数据
		if(products != null && products.size()>0){	
			
			this.productlist = new ArrayList<PSI_ProductPSIBean>();
			
			String rowversion = OFUtils.getCurrentDateTime();
			
			for(int i=0;i<products.size();i++){
				PSI_ProductPSIBean object = new PSI_ProductPSIBean();
				object.setOutletid(outletid);
				object.setOutletname(outletname);
				object.setOutletcategory(outletcategory);
				object.setOutletcategoryname(outletcategoryname);
				object.setOutletchannel(outletchannel);
				object.setOutletchannelname(outletchannelname);
				object.setProductid(products.get(i).getProductid());
				object.setProductname(products.get(i).getName());
				object.setIsown(products.get(i).getIsown());
				
				object.setVolumein("0");
				object.setVolumeout("0");
				
				object.setWorkdate(date);
				object.setRowversion(rowversion);
				object.setType(type);
				
				productlist.add(object);
			}
			products.clear();
			
			updateProductSales();
			updateProductIMEISales();
			
		}
		
		//填充listview
		if(productlist != null && productlist.size()>0){

			// A new adapter is set on each rebuild because productlist is replaced by a new
			// object.
			listadapter = new PSI_ListEditorAdapter(this, R.layout.psi_editlistview_item, productlist);
			listview.setAdapter(listadapter);
		}
	}
	
	/**
	 * Expects listadapter to exist, which holds only after refreshListView has built a non-empty
	 * list.
	 */
	protected void refreshPSIStatus() {
		//更新状态和列表
		changePSIStatus();
		listadapter.notifyDataSetChanged();
	}
	
	public void backClick(View target) {
		if(target.getId() == R.id.customer_title_back_btn){
			// -1 equals Activity.RESULT_OK, so the caller receives an OK result when the user goes
			// back.
			setResult(-1);
		    this.finish();
		}
			
	}
	
}
