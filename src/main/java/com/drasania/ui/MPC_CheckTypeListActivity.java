/*
 * Shows the check types of one check form for one destination, marks each as visited or not, and
 * opens a step list for the chosen type. onCreate reads the destination, form and parent position
 * from the launching intent, builds the list, fills in visit status and binds an adapter. When the
 * list has exactly one entry, it opens that entry at once. A result from the step list either
 * closes this screen with the same code 999, or refreshes the status and, when a "parentindex"
 * extra comes back, opens that sibling check type. The prev and next buttons return to the caller
 * with a neighbouring parentindex, so the caller can open the adjacent entry.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckTypeListAdapter;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_CheckTypeService;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MPC_CheckTypeListActivity extends Activity {
	private VP_DestinationBean destinationBean;
	private MPC_CheckFormItemBean checkFormBean;
	/**
	 * Id and row version of the check form, copied from checkFormBean in onCreate. Both are keys
	 * for the visit status lookup.
	 */
	private String checkformid;
	private String checkformrowversion;
	private ListView listview;
	private ArrayList<MPC_CheckTypeItemBean> menulist;
	private MPC_CheckTypeListAdapter listadapter;
	private TextView outletName;
	private LinearLayout prevandnextLayout;
	private Button prevandnextCenter;
	private EditText search_edittext;
	private ImageView search_image;
	private ImageView filter_image;
	/**
	 * Position of this screen among the caller's entries, and the caller's list size, both read
	 * from the intent. They stay 0 when the intent has no extras.
	 */
	private int parentIndex,parentTotal;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_checktypelist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title); 
        TextView title = (TextView)this.findViewById(R.id.customer_title);
		Button backBtn = (Button)this.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button)this.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);
		this.search_edittext = (EditText)this.findViewById(R.id.search_editText);
		this.search_image = (ImageView)findViewById(R.id.search_imageView);
		this.filter_image = (ImageView)findViewById(R.id.filter_imageView);
		this.filter_image.setVisibility(View.GONE);
		// Any editor action, including Enter, drops focus, hides the keyboard and reruns the
		// search. Returning true consumes the event.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search_edittext.clearFocus();
				hideSIP(search_edittext);
				searchEvent();
				return true;
			}			
		});
		LinearLayout searchLayout = (LinearLayout)this.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.GONE);
		outletName = (TextView)this.findViewById(R.id.vp_outletname_textview);
        // Without extras, destinationBean and checkFormBean stay null and are still passed to
        // getMenuList and the status lookup below.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null ){
        	destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
        	outletName.setText(destinationBean.getDestinationName());
        	checkFormBean = (MPC_CheckFormItemBean)bundle.getSerializable("checkform");
        	checkformid = checkFormBean.getCheckFormId();
			checkformrowversion = checkFormBean.getCheckFormRowversion();
        	title.setText(this.checkFormBean.getCheckFormName());
        	parentIndex = bundle.getInt("parentindex");
        	parentTotal = bundle.getInt("parenttotal");
        }
        this.listview = (ListView)this.findViewById(R.id.mpc_checktype_listview);
        // The list must exist before updateVisitedStatus, which iterates it. The adapter is then
        // built on this same list object, so later status changes appear through
        // notifyDataSetChanged.
        this.menulist = getMenuList(null);
        this.updateVisitedStatus();
        initAndSetAdapter();
        this.listview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				itemClick(position);
			}
		});
        if( this.menulist != null && this.menulist.size()>0 ){
        	prevandnextLayout = (LinearLayout)this.findViewById(R.id.mpc_prevandnext_Layout);
        	// The position label is set only when there is more than one sibling, e.g. parentIndex
        	// 1 with parentTotal 3 reads "2/3". In that case the prev/next layout is hidden.
        	if(parentTotal>1){
	        	prevandnextCenter = (Button)this.findViewById(R.id.mpc_center_button);
	        	prevandnextCenter.setText((parentIndex+1)+"/"+parentTotal);
	        	prevandnextLayout.setVisibility(View.GONE);
        	}
        }
        // Runs after the adapter is set, so a one-item list goes straight into its step list.
        smartNext();
	}
	
	private void hideSIP( EditText editText ){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
	}
	
	/**
	 * With exactly one entry there is nothing to choose, so it opens automatically. A null or
	 * empty list does nothing.
	 */
	private void smartNext() {
		if ( this.menulist != null && this.menulist.size() > 0 ) {
			if ( this.menulist.size() == 1 ) {
				this.itemClick(0);
			}
		}
	}
	
	/**
	 * Called after the step list returns. A single-entry screen was auto-opened by smartNext, so
	 * it closes as well rather than showing a one-row list.
	 */
	private void smartPrev() {
		if ( this.menulist != null && this.menulist.size() > 0 ) {
			if ( this.menulist.size() == 1 ) {
				this.backEvent(null);
			}
		}
	}
	
	private ArrayList<MPC_CheckTypeItemBean> getMenuList(String searchKey) {
		ArrayList<MPC_CheckTypeItemBean> list = MPC_CheckFormItemBean.initCheckTypeList(destinationBean,checkFormBean);
		return list;
	}
	
	private void refreshListView(){
		this.menulist = getMenuList(search_edittext.getText().toString());
		this.updateVisitedStatus();
		this.initAndSetAdapter();
	}
	
	/**
	 * Marks each item "Y" when its check type code appears in the stored status list for this
	 * destination, form id and row version, otherwise "N". For example, items A, B and C with
	 * stored codes {B} become N, Y, N. Each item is reset to "N" first, so an old "Y" does not
	 * survive a refresh.
	 */
	private void updateVisitedStatus() {
		ArrayList<MPC_CheckTypeItemBean> checktypestatus = MPC_CheckTypeService.getCheckTypeStausList(destinationBean,checkformid,checkformrowversion);
		for (int i = 0; i < this.menulist.size(); i++) {
			this.menulist.get(i).setStatus("N");
			if( checktypestatus != null && checktypestatus.size()>0 ){
				for (int j = 0; j < checktypestatus.size(); j++) {
					 if(this.menulist.get(i).getCheckTypeCode().equals(checktypestatus.get(j).getCheckTypeCode())){
						 this.menulist.get(i).setStatus("Y");
						 break;
					}
				}
			}
		}
	}
	
	/**
	 * Passes the parent beans, the chosen type, its position and the list size, in the same extras
	 * this screen reads in onCreate. The result arrives in onActivityResult.
	 */
	private void itemClick( int index ){
		Intent intent = null;
		intent = new Intent(MPC_CheckTypeListActivity.this,MPC_CheckStepListActivity.class);
		intent.putExtra("destination", this.destinationBean);
		intent.putExtra("checkform", this.checkFormBean);
		intent.putExtra("checktype", this.menulist.get(index));
		intent.putExtra("parentindex", index);
		intent.putExtra("parenttotal", this.menulist.size());
		this.startActivityForResult(intent, 75);
	}
	
	/**
	 * The result code is always RESULT_OK. A non-null intent carries the neighbouring parentindex
	 * back to the caller.
	 */
	private void backEvent(Intent intent) {
		if (intent != null) {
			this.setResult(RESULT_OK, intent);
		} else {
			this.setResult(RESULT_OK);
		}
		this.finish();
	}
	
	public void backClick(View target){
		if (target.getId() == R.id.customer_title_back_btn) {
			this.backEvent(null);
		}
	}
	
	public void rightClick(View target){
		if (target.getId() == R.id.customer_title_rightbutton) {
		}
	}
	
	private void searchEvent(){
		this.menulist = getMenuList(search_edittext.getEditableText().toString());
		this.updateVisitedStatus();
		this.initAndSetAdapter();
	}
	
	private void initAndSetAdapter(){
		if( this.menulist != null ){
			this.listadapter = new MPC_CheckTypeListAdapter(this,R.layout.mpc_checksteplistitem, this.menulist);
			this.listview.setAdapter(this.listadapter);
		}
	}
	
	public void searchClick(View target){
		if ( target.getId() == R.id.search_imageView ) {
			this.search_edittext.clearFocus();
			this.hideSIP(search_edittext);
			searchEvent();
		} else if ( target.getId() == R.id.filter_imageView ) {			
		}
	}
	
	
	/**
	 * Prev acts only when a previous sibling exists (parentIndex > 0). Next returns the following
	 * index, or returns with no index on the last sibling, e.g. parentIndex 2 of parentTotal 3.
	 */
	public void buttonOnClick(View target){
		if (target.getId() == R.id.mpc_prev_button) {
			if ( this.parentIndex > 0 ) {
				Intent intent = new Intent();
				intent.putExtra("parentindex", parentIndex-1);
				backEvent(intent);
			}
		} else if (target.getId() == R.id.mpc_next_button) {
			if ( this.parentIndex < this.parentTotal-1 ) {
				Intent intent = new Intent();
				intent.putExtra("parentindex", parentIndex+1);
				backEvent(intent);
			} else {
				backEvent(null);
			}
		}
	}
	
	/**
	 * The back key is consumed and routed through backEvent, so the caller gets RESULT_OK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {	
        	this.backEvent(null);
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 999 is handed up unchanged with its data, so this screen closes and passes the same
		// code to its own caller.
		if ( resultCode == 999 ) {
			this.setResult(resultCode,data);
			this.finish();
		} else {
			// Otherwise the visit marks are refreshed in place, and smartPrev may close a
			// single-entry screen. If the child returned a parentindex, that sibling is opened
			// next.
			this.updateVisitedStatus();
			this.listadapter.notifyDataSetChanged();
			this.smartPrev();
			if ( data != null ) {
				Bundle bundle = data.getExtras();
				if ( bundle != null ) {	
					int mindex = bundle.getInt("parentindex");
					this.itemClick(mindex);
				}
			}
		}
	}
}
