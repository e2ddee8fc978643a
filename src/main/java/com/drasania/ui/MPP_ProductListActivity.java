/*
 * Shows a list of service products fetched from the server, lets the user pick exactly one,
 * submits an order for it and then opens the order review screen. onCreate sends the product-list
 * request through HttpTaskPool, and servicehandler parses the reply and builds the list. Each row
 * click marks one model "Y" and all others "N". orderButton turns that mark into index and sends
 * the order request, whose reply reaches orderhandler. orderhandler stores the trade number on the
 * chosen product and starts MPP_OrderReviewActivity. A result code of 999 from that screen is
 * passed straight back to this activity's caller.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adpter.MPPProductListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.MPPProductModel;
import com.drasania.mplcore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MPP_ProductListActivity extends Activity {
	
	private TextView outletName;
	
	private ListView listview;
	private MPPProductListAdapter listadapter;
	
	/**
	 * Products from the last list response; each entry's checked flag ("Y" or "N") records the
	 * single selection, and index points into this list.
	 */
	private ArrayList<MPPProductModel> menulist;	
	/**
	 * Read from the "notifyclass" extra and forwarded unchanged to the order review screen.
	 */
	private String notifyClass;
	/**
	 * Set from each order response and sent back as the trade number in the next order request.
	 */
	private String tradeno;
	private Dialog waitBar = null;
	/**
	 * Stays -1 until orderButton finds a checked entry; setResultToCheckItem overwrites it only
	 * when some entry is "Y".
	 */
	private int index = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.payment_productlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mpl_custom_title);
		TextView title = (TextView)findViewById(R.id.customer_title);
		title.setText(R.string.pay_servicelist_title);
		//显示回退按钮
		Button back_btn = (Button)findViewById(R.id.customer_title_back_btn);
		back_btn.setVisibility(View.VISIBLE);
		//取消右按钮显示
		Button title_rightbutton = (Button)findViewById(R.id.customer_title_rightbutton);
		title_rightbutton.setVisibility(View.GONE);
		
		outletName = (TextView)findViewById(R.id.payment_products_title);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			// The default title resource is replaced only when the "title" extra is present.
			String titlestr = bundle.getString("title");
			if(titlestr != null)
				title.setText(titlestr);
			
			notifyClass = bundle.getString("notifyclass");
		}
		
		listview = (ListView)findViewById(R.id.payment_products_listview);
		
		updateVisitedStatus();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(view, position);					
			}
		});
		
		// The reply arrives asynchronously on servicehandler, which needs waitBar to be already
		// shown by this call.
		sendGetServiceProductsRequest();
	}
	
	private void initListView() {
		// With a null or empty list no adapter is set, so the list view stays empty.
		if(menulist != null && menulist.size() > 0) {
			listadapter = new MPPProductListAdapter(this, R.layout.payment_productlist_item, menulist);
			listview.setAdapter(listadapter);
		}
	}

	private void showWaitBar() {
		// The dialog cannot be cancelled by touch or back key; each branch of both handlers
		// dismisses it.
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler servicehandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the raw response bytes under "resp"; what 2 signals that the request
			// failed.
			if(msg.what == 1) {
				menulist = MPL_Response.parseMPPGetServiceProductsResponseFromJson(msg.getData().getByteArray("resp"));
				// When handleTimeoutandLockout returns true, the timeout or lockout status has
				// been dealt with there, so only the dialog is closed.
				if(MPL_Response.handleTimeoutandLockout(MPP_ProductListActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					waitBar.dismiss();
				else if(menulist == null) {
					waitBar.dismiss();
					MyToast.makeText(MPP_ProductListActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
				} else{
					waitBar.dismiss();
					// Status "0" means success; a successful reply with no products shows the
					// server's message instead of a list.
					if("0".equals(HttpMsg.response_st)) {
						if(menulist != null && menulist.size() > 0)
							initListView();
						else
							MyToast.makeText(MPP_ProductListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else
						MyToast.makeText(MPP_ProductListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				}
			} else if(msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MPP_ProductListActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	@SuppressLint("HandlerLeak")
	private Handler orderhandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				// A null trade number is treated like a connection failure.
				tradeno = MPL_Response.parseMPPSubmitServiceOrderResponseFromJson(msg.getData().getByteArray("resp"));
				if(MPL_Response.handleTimeoutandLockout(MPP_ProductListActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					waitBar.dismiss();
				else if(tradeno == null) {
					waitBar.dismiss();
					MyToast.makeText(MPP_ProductListActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
				} else{
					waitBar.dismiss();
					if("0".equals(HttpMsg.response_st)) {
						// The trade number is stored on the selected model because the whole model
						// is what the review screen receives.
						MPPProductModel tempitem = menulist.get(index);
						tempitem.setTradeno(tradeno);
						handleOrderReview();
					} else
						MyToast.makeText(MPP_ProductListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				}
			} else if(msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MPP_ProductListActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void sendGetServiceProductsRequest() {
		showWaitBar();
		// Both requests POST to the same service URL; only the attached handler decides which
		// parser reads the reply.
		String url = SettingsModel.instance.getService_Url();
		String msg = MPL_Request.getPayServiceProducts_Request();
		HttpEngine engine = new HttpEngine(url, msg, "POST", this);                
		engine.setHttpListener(servicehandler);

		HttpTaskPool pool = HttpTaskPool.getInstance();
		pool.submit(engine);
	}
	
	private void sendSubmitServiceOrderRequest() {
		showWaitBar();
		String url = SettingsModel.instance.getService_Url();
		// Requires a valid index; orderButton calls this only after index has become non-negative.
		MPPProductModel tempitem = menulist.get(index);
		String pid = tempitem.getPid();
		String msg = MPL_Request.getPaySubmitServiceOrder_Request(pid,tradeno);
		HttpEngine engine = new HttpEngine(url, msg, "POST", this);                
		engine.setHttpListener(orderhandler);

		HttpTaskPool pool = HttpTaskPool.getInstance();
		pool.submit(engine);
	}
	
	private ArrayList<MPPProductModel> getMenuList()
	{
		ArrayList<MPPProductModel> list=new ArrayList<MPPProductModel>();
		for(int i=0;i<3;i++)
		{
			MPPProductModel item = new MPPProductModel();
			item.setPid("1"+i);
			item.setName("产品套餐" + (i + 1));
			item.setDesc("测试产品");
			item.setCurrency("RMB");
			item.setPrice(String.valueOf(0.01*(i+1)));
			list.add(item);
		}
		return list;
	}
	
	private void updateVisitedStatus()
	{
		
	}
	
	private void itemClick(View view,int index)
	{
		// Toggling only when unchecked keeps a clicked row selected, as a radio button would.
		RadioButton radioButton = (RadioButton)view.findViewById(R.id.payment_product_listitem_radiobutton);
		if(!radioButton.isChecked()) {
			radioButton.toggle();
		}
		// Exactly one model ends up "Y": clicking position 1 of three gives N, Y, N, and the
		// adapter redraws the radio buttons from these flags.
		for(int i = 0; i < menulist.size(); i++) {
			if(i != index) {
				MPPProductModel tempitem = menulist.get(i);
				tempitem.setChecked("N");
			} else {
				MPPProductModel tempitem = menulist.get(i);
				tempitem.setChecked("Y");
			}
		}		
		listadapter.notifyDataSetChanged();
	}
	
	private void setResultToCheckItem() {		
		if(menulist != null && menulist.size() > 0) {
			for(int i = 0; i < menulist.size(); i++) {
				// The first "Y" wins; itemClick keeps at most one.
				if(menulist.get(i).getChecked().equals("Y")) {
					index = i;
					break;
				}
			}
		}
	}
	
	private void handleOrderReview() {
		Intent taskActIntent = new Intent(this, MPP_OrderReviewActivity.class);
		taskActIntent.putExtra("product", menulist.get(index));//当前选择的产品
		taskActIntent.putExtra("notifyclass", notifyClass);
		// Request code 111; onActivityResult looks only at the result code.
		startActivityForResult(taskActIntent, 111);
	}

	private void backEvent(Intent retIntent)
	{
		// The caller gets RESULT_OK on every back path here, with or without extra data.
		if(retIntent != null)
			setResult(RESULT_OK,retIntent);
		else
			setResult(RESULT_OK);
		finish();
	}
	
	public void backClick(View v){
		if(v.getId() == R.id.customer_title_back_btn){
			backEvent(null);
		}
	}
	
	public void rightClick(View v){
		
	}
	
	public void orderButton(View v) {
		setResultToCheckItem();
		// A negative index means no product has ever been checked, so the user is asked to choose
		// one.
		if(index < 0) {
			MyToast.makeText(this, R.string.pay_servicelist_plsselect, Toast.LENGTH_SHORT).show();
		} else
			sendSubmitServiceOrderRequest();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed so that backEvent sets the result before finishing.
			backEvent(null);
			ret = true;
		}
		else
			ret=super.onKeyDown(keyCode, event);
		return ret;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999 from the review screen is passed on with its data, so this list closes together with
		// it.
		if(resultCode==999)
		{
			setResult(resultCode,data);
			finish();
		}
		
	}
}
