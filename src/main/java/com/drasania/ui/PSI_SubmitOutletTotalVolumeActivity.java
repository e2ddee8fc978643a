/*
 * An Android screen where a user picks a work date, enters an outlet's total sell-in and sell-out
 * volumes, and posts them to the PSI service. onCreate copies the outlet's identity from the
 * launching intent into fields and wires a date picker. The date text field and the `date` member
 * are kept in step, and picking a different day resets both volume boxes to "0". submitClick
 * captures the trimmed volumes, and sendUploadProductPSIRequest builds a POST from them plus the
 * date and outlet fields, shows a cancellable wait dialog and queues the request. psihandler then
 * receives the result on the main thread, dismisses the dialog, shows a message and, on status
 * "0", saves a visit-time record.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.drasania.model.PSI_OutletBean;
import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PSI_SubmitOutletTotalVolumeActivity extends Activity {
	private EditText et_date;
	private EditText et_totalvolume_in;
	private EditText et_totalvolume_out;
	private TextView tv_totalvolume_in;
	private TextView tv_totalvolume_out;
	private ArrayList<PSI_IMEISalesSearchResultBean> imeisaleslist;
	private String date;
	private String type;
	private PSI_ListEditorAdapter listadapter;
	private Dialog g_waitBar = null;
	ListView listview;
	ArrayList<PSI_ProductPSIBean> productlist;
	/**
	 * Position in productlist that showTextDialog reads and writes; it starts at -1.
	 */
	int index = -1;
	/**
	 * Trimmed texts captured by submitClick and read by sendUploadProductPSIRequest when it builds
	 * the request body.
	 */
	private String totalvolume_in = null;
	private String totalvolume_out = null;
	
	/**
	 * Outlet identity taken from the intent extras; reused both for the upload request and for the
	 * visit-time record saved after a successful upload.
	 */
	private Integer outletid;
	private String  outletname;
	private Long outletcategory;
	private String 	outletcategoryname;
	private String 	outletchannel;
	private String  outletchannelname;
	private String 	isown;
	
	/**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature has to be requested before setContentView, and its layout can
        // only be set with setFeatureInt afterwards, so these three calls must stay in this order.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        //Initial view.
        this.setContentView(R.layout.psi_submitvolume);
        this.getWindow().setFeatureInt(
        	    Window.FEATURE_CUSTOM_TITLE,R.layout.mpl_custom_title);
        TextView title = (TextView) this.findViewById(R.id.customer_title);
        Bundle bundle = getIntent().getExtras();
		// Without extras every outlet field stays null and is sent as null; with extras,
		// Bundle.getInt and getLong return 0 for a missing key, so outletid and outletcategory
		// become 0 instead.
		if(bundle != null){
        	this.outletid = bundle.getInt("outletid");
        	this.outletname = bundle.getString("outletname");
        	this.outletcategory = bundle.getLong("outletcategory");
        	this.outletcategoryname = bundle.getString("outletcategoryname");
        	this.outletchannel = bundle.getString("outletchannel");
        	this.outletchannelname = bundle.getString("outletchannelname");
        	this.isown = bundle.getString("isown"); 
        }
        title.setText(R.string.psi_menu_submit_outletsell);
        
        Button backbtn = (Button) this.findViewById(R.id.customer_title_back_btn);
        backbtn.setVisibility(View.VISIBLE);
        
		// showDateDialog parses this value by fixed positions (year at characters 0 to 3, month at
		// 5 and 6, day from 8 on), so the date text has to keep that dash-separated layout.
		this.date = OFUtils.getCurrentDate();
        this.et_date = (EditText) this.findViewById(R.id.psi_submitvolume_date_editview);
        this.et_date.setText(OFUtils.getCurrentDate());
        this.et_date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Re-read from the field so the picker opens on the date currently shown.
				PSI_SubmitOutletTotalVolumeActivity.this.date = PSI_SubmitOutletTotalVolumeActivity.this.et_date.getText().toString();
				PSI_SubmitOutletTotalVolumeActivity.this.showDateDialog();
			}
        });
        this.tv_totalvolume_in = (TextView) this.findViewById(R.id.psi_submitvolume_totalin_textview);
        this.tv_totalvolume_in.setText(R.string.psi_submitvolume_sellin_total);
        this.et_totalvolume_in = (EditText) this.findViewById(R.id.psi_submitvolume_totalvolumein_editview);
        
        this.tv_totalvolume_out = (TextView) this.findViewById(R.id.psi_submitvolume_totalout_textview);
        this.tv_totalvolume_out.setText(R.string.psi_submitvolume_sellout_total);
        this.et_totalvolume_out = (EditText) this.findViewById(R.id.psi_submitvolume_totalvolumeout_editview);
        
        this.listview = (ListView)this.findViewById(R.id.psi_submitvolume_listview);
        this.listview.setVisibility(View.GONE);
        
        
        
    }
 
    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    /**
     * The picker reports a zero-based month, so one is added, and month and day are zero-padded to
     * two digits; for example month 2 and day 5 become "03" and "05", giving year-03-05.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
		{
			PSI_SubmitOutletTotalVolumeActivity.this.date = PSI_SubmitOutletTotalVolumeActivity.this.et_date.getText().toString();
			
            String y = String.valueOf(year);             
            String m = String.valueOf(month+1); 
            if((month+1)<10)
            {
                    m = "0" + m;
            }
            String d = String.valueOf(dayOfMonth);
            if(dayOfMonth<10)
            {
                    d = "0" + d;
            }
            String datestr = y +"-" + m +"-" + d ;
            // Field, member and volumes change only when the chosen day differs, so re-picking the
            // same day keeps the volumes already typed.
            if (!PSI_SubmitOutletTotalVolumeActivity.this.date.equals(datestr)) {
            	et_date.setText(datestr);
            	PSI_SubmitOutletTotalVolumeActivity.this.date=datestr;
            	clearVolume();
            }
		}
    };

    
    protected void showDateDialog(){
        Calendar c = Calendar.getInstance();
        
        int y = Integer.parseInt(PSI_SubmitOutletTotalVolumeActivity.this.date.substring(0, 4));
        // Subtract one because Calendar months are zero-based, matching what the picker expects.
        int m = Integer.parseInt(PSI_SubmitOutletTotalVolumeActivity.this.date.substring(5, 7))-1;
        int d = Integer.parseInt(PSI_SubmitOutletTotalVolumeActivity.this.date.substring(8));
        c.set(y, m, d);
        
        DatePickerDialog dialog = new DatePickerDialog(PSI_SubmitOutletTotalVolumeActivity.this,
                dateListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
                );
        dialog.show();
    }
    
    protected void clearVolume(){
    	// Called right after the field was updated, so this re-read leaves date equal to the newly
    	// picked value.
    	date = PSI_SubmitOutletTotalVolumeActivity.this.et_date.getText().toString();
    	this.et_totalvolume_in.setText("0");
    	this.et_totalvolume_out.setText("0");
    }
    
    public void submitClick(View view){
    	if(view.getId()==R.id.psi_submitvolume_button){
    		
    		if(needUpload()){
    			
    			// If either box is empty or only whitespace the submit silently does nothing; the
    			// texts are not checked to be numbers before sending.
    			if((et_totalvolume_in.getText().toString()==null||et_totalvolume_in.getText().toString().trim().equals(""))||(et_totalvolume_out.getText().toString()==null||et_totalvolume_out.getText().toString().trim().equals(""))){
    			}else{
    				//继续提交
    				totalvolume_in = et_totalvolume_in.getText().toString().trim();;
    				totalvolume_out = et_totalvolume_out.getText().toString().trim();
    				sendUploadProductPSIRequest();
    			}
    			
    		}
    		
    	}
    }
    
    /**
     * 提交时的验证
     */
    private boolean needUpload(){
    	
    	// Always true, so the blank check in submitClick is the only gate on uploading.
    	boolean result = true;
		
		return result;
    }
    
    
    
    
    /**
     * Edits the productlist entry at index: a Save with a non-empty value that differs from the
     * stored one sets pos_status to "B", non-empty values overwrite the stored ones, and workdate
     * and rowversion are always re-stamped before the adapter is refreshed; productlist, index and
     * listadapter must be set before this is called.
     */
    public void showTextDialog(String tile,String volumein,String volumeout){
		LayoutInflater l_inflater = LayoutInflater.from(this);
		final View l_dialogView = l_inflater.inflate(R.layout.psi_dialog_text, null);

		final EditText l_et_itemValueIn = (EditText)l_dialogView.findViewById(R.id.psi_volumeininput_itemvalue);
		final EditText l_et_itemValueOut = (EditText)l_dialogView.findViewById(R.id.psi_volumeoutinput_itemvalue);
		l_et_itemValueIn.setText(volumein.toString());
		l_et_itemValueOut.setText(volumeout.toString());
		// Toggles the soft keyboard 200 ms later, after the dialog below has been shown; the task
		// runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
        {
			public void run()
            {
	            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(tile);
		ab.setView(l_dialogView);
		ab.setPositiveButton(getString(R.string.button_save), new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
				l_et_itemValueIn.setInputType(InputType.TYPE_NULL);
				l_et_itemValueOut.setInputType(InputType.TYPE_NULL);
				String resultin = l_et_itemValueIn.getText().toString().trim();
				String resultout = l_et_itemValueOut.getText().toString().trim();
				// For example, stored "5" and typed "7" marks "B" and stores "7"; an empty entry
				// neither marks nor overwrites.
				if(resultin!=null&&!resultin.equals("")&&!resultin.equals(productlist.get(index).getVolumein())){
					productlist.get(index).setPos_status("B");
				}
				
				if(resultout!=null&&!resultout.equals("")&&!resultout.equals(productlist.get(index).getVolumeout())){
					productlist.get(index).setPos_status("B");
				}
				
				if(resultin!=null&&!resultin.equals("")){
				productlist.get(index).setVolumein(resultin);	
				}
				if(resultout!=null&&!resultout.equals("")){
				productlist.get(index).setVolumeout(resultout);	
				}
				
				productlist.get(index).setWorkdate(PSI_SubmitOutletTotalVolumeActivity.this.date);
				productlist.get(index).setRowversion(OFUtils.getCaptureDateTime());
				listadapter.notifyDataSetChanged();
			}
		});
		
		ab.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {		
				l_et_itemValueIn.setInputType(InputType.TYPE_NULL);
				l_et_itemValueOut.setInputType(InputType.TYPE_NULL);
				dialog.cancel();
			}
		});
		
		AlertDialog l_complianceDialog = ab.create();
		l_complianceDialog.show();
    }
    
    private void sendUploadProductPSIRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		
		PSI_OutletBean bean = new PSI_OutletBean();
		bean.setOutletid(outletid);
		bean.setName(outletname);
		bean.setCategory(outletcategory);
		bean.setCategoryname(outletcategoryname);
		bean.setChannel(outletchannel);
		bean.setChannelname(outletchannelname);
		
		// The request body carries the user id, the chosen date, the outlet bean and both volume
		// strings; isown is not part of it.
		final HttpEngine httpEngine = new HttpEngine(serviceUrl, PSIRequest.getPSIOutletTotalSalesVolumeJson_Request(
																		UserModel.instance.getAutoId(), 
																		this.date, 
																		bean,
																		this.totalvolume_in,
																		this.totalvolume_out), 
																	"POST", this);
	
		
		httpEngine.setHttpListener(psihandler);

		this.g_waitBar = new MyTransparentDialog(this, getString(R.string.psi_uploading));
		// Cancelling the wait dialog flags the engine as cancelled.
		this.g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		this.g_waitBar.show();
		// The request runs on the task pool, and its outcome reaches psihandler on the main
		// thread.
		HttpTaskPool.getInstance().submit(httpEngine);
	}
    
    @SuppressLint("HandlerLeak")
	private Handler psihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean isok = true;
			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] res = data.getByteArray("resp");
				isok = PSIResponse.parseUploadPSICheckInOutResultResponseFromJson(PSI_SubmitOutletTotalVolumeActivity.this, res);	
				// Timeout and lockout handling takes precedence; in that case only the wait dialog
				// is dismissed.
				if (PSIResponse.handleTimeoutandLockout(PSI_SubmitOutletTotalVolumeActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg )){
					g_waitBar.dismiss();
				}else{
					// On a failed parse, status "-1" or "-2" shows the server's message, and any
					// other status shows the generic network error.
					if (!isok) {
						if ("-1".equals(HttpMsg.response_st)
								&& HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, HttpMsg.response_msg,
									Toast.LENGTH_SHORT).show();
							
						} else if ("-2".equals(HttpMsg.response_st)
								&& HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, HttpMsg.response_msg,
									Toast.LENGTH_SHORT).show();
						} else if (HttpMsg.response_msg != null
								&& !HttpMsg.response_msg.equals("")) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, R.string.psi_network_error,Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, R.string.psi_network_error,Toast.LENGTH_SHORT).show();
						}
					} else {
						// Only status "0" counts as success and records a visit; any other status
						// shows the server message if there is one, otherwise the network error.
						if ("0".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							refreshPSIStatus();
							PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_TOTALSELL"));
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
							
						}else if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, R.string.psi_network_error,Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_SubmitOutletTotalVolumeActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	   };
    
    /**
     * Builds a visit record for the current outlet stamped with the current time; start and end
     * times are left null and the channel fields are not copied.
     */
    private PSI_VisittimeRecordBean getVisititemBean(String action){
		PSI_VisittimeRecordBean bean = new PSI_VisittimeRecordBean();
		
		bean.setAction(action);
		bean.setOutletid(this.outletid);
		bean.setOutletname(this.outletname);
		bean.setOutletcategory(this.outletcategory);
		bean.setOutletcategoryname(this.outletcategoryname);
		bean.setStarttime(null);
		bean.setEndtime(null);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		return bean;
		
	}
    
    /**
     * Marks every loaded product "M"; does nothing when productlist is null or empty.
     */
    protected void changePSIStatus(){
    	if(productlist!=null&& productlist.size()>0){
    		for(int i = 0;i<productlist.size();i++){
    			productlist.get(i).setPos_status("M");
    		}
    	}
    }
    /**
     * Empty body, so the success path does no extra refresh from this class.
     */
    protected void refreshPSIStatus(){
    }
    
    /**
     * Returns RESULT_OK whether or not anything was submitted.
     */
    public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
