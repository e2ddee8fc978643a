/*
 * Lists the check types of one check form for a destination, marks each one visited or not, and
 * opens the step list for a tapped type. onCreate reads destination and form from the intent,
 * builds the type list from them, and looks up which types already have stored results, keyed by
 * form id and row version. When the step list returns, result code 999 is passed upward, otherwise
 * the status is refreshed and a "parentindex" in the returned data opens that sibling type, which
 * is how the step list's prev/next buttons move between types. A form with a single type opens it
 * immediately.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.drasania.service.MP_CheckTypeService;

import java.util.ArrayList;

public class MP_CheckTypeListActivity extends Activity {

	private ArrayList<MPC_CheckTypeItemBean> menulist;
	private MPC_CheckTypeListAdapter listadapter;
	private ListView listview;
	private EditText search_edittext;
    private ImageView search_image, filter_image;
    private String checkformid,checkformrowversion;
    
	private VP_DestinationBean destinationBean;
	private MPC_CheckFormItemBean checkFormBean;
	private int parentIndex,parentTotal;
	
	private LinearLayout prevandnextLayout;
	private Button prevandnextCenter;
	private TextView userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.activity_checktypelist);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.mpl_custom_title);
	    
	    TextView title=(TextView) findViewById(R.id.customer_title);
        
        Button titlebackButton = (Button) findViewById(R.id.customer_title_back_btn);
        titlebackButton.setVisibility(View.VISIBLE);
        Button titlerightButton = (Button) findViewById(R.id.customer_title_rightbutton);
        titlerightButton.setBackgroundResource(R.drawable.title_refresh_btn);
        titlerightButton.setVisibility(View.GONE);
     
        search_edittext = (EditText) findViewById(R.id.search_editText);
        search_image = (ImageView) findViewById(R.id.search_imageView);
        filter_image = (ImageView) findViewById(R.id.filter_imageView);
        
        filter_image.setVisibility(View.GONE);
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// any editor action runs the search
				    search_edittext.clearFocus();
		        	hideSIP(search_edittext);
					searchEvent();					
					return true;		
			}
		    	
        });   
        LinearLayout searchLayout=(LinearLayout)findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.GONE);  
		
        
        userName=(TextView)findViewById(R.id.vp_outletname_textview);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null)
        {
        	destinationBean=(VP_DestinationBean) bundle.getSerializable("destination");
        	// The destination name fills the outlet-name field on this screen.
        	userName.setText(destinationBean.getDestinationName());
        	checkFormBean = (MPC_CheckFormItemBean) bundle.getSerializable("checkform");
        	checkformid=checkFormBean.getCheckFormId();
        	// Form id and row version are kept because updateVisitedStatus queries stored status
        	// by them.
        	checkformrowversion=checkFormBean.getCheckFormRowversion();
    		title.setText(checkFormBean.getCheckFormName());
        	parentIndex=bundle.getInt("parentindex");
        	parentTotal=bundle.getInt("parenttotal");
        } 
		
		this.listview=(ListView)findViewById(R.id.mpc_checktype_listview);
		menulist=getMenuList(null);
		updateVisitedStatus();
		initAndSetAdapter();
      
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				itemClick(position);
			}
        });
        
        if(menulist!=null&&menulist.size()>0)
		{
            prevandnextLayout=(LinearLayout)findViewById(R.id.mpc_prevandnext_Layout);
			if(parentTotal>1)
			{
				prevandnextCenter=(Button)findViewById(R.id.mpc_center_button);
				// The counter is only filled when there are siblings, for example index 0 of 2
				// gives "1/2", but the prev/next row is hidden.
				prevandnextCenter.setText(""+(parentIndex+1)+"/"+parentTotal);
				prevandnextLayout.setVisibility(View.GONE);
			}
		}  
       
        // With exactly one type the step list opens at once.
        smartNext();
	}
	private void hideSIP(EditText editText){
		

		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);         	
	}
	private void smartNext()
	{
		if(menulist!=null&&menulist.size()>0)
		{
		  if(menulist.size()==1)
		  {
		    itemClick(0);
		  }
		}
	}
	/**
	 * With one type this screen also closes when the step list comes back, so going back skips a
	 * one-entry list.
	 */
	private void smartPrev()
	{
		if(menulist!=null&&menulist.size()>0)
		{
		  if(menulist.size()==1)
		  {
		    backEvent(null);
		  }
		}
	}
	
	/**
	 * The search key is not used: every call rebuilds the full type list from destination and
	 * form, so a search shows all types again.
	 */
	private ArrayList<MPC_CheckTypeItemBean> getMenuList(String searchKey) {

		ArrayList<MPC_CheckTypeItemBean> list = MPC_CheckFormItemBean.initCheckTypeList(destinationBean, checkFormBean);
		    return list;
	}
	private void refreshListView() {
		menulist = getMenuList(search_edittext.getText().toString());
		updateVisitedStatus();
		initAndSetAdapter();
	}
	/**
	 * Each type is reset to "N" and set to "Y" when its type code is in the stored status list for
	 * this form; a null or empty list leaves all "N". The adapter shares these beans, so
	 * notifyDataSetChanged redraws them.
	 */
	private void updateVisitedStatus()
	{
		ArrayList<MPC_CheckTypeItemBean> checktypestatus=MP_CheckTypeService.getCheckTypeStausList(destinationBean, checkformid, checkformrowversion);
		for(int i=0;i<menulist.size();i++)
		{
			menulist.get(i).setStatus("N");
			if(checktypestatus!=null&&checktypestatus.size()>0)
			{
				for(int j=0;j<checktypestatus.size();j++)
				{
					if(menulist.get(i).getCheckTypeCode().equals(checktypestatus.get(j).getCheckTypeCode()))
					{
						menulist.get(i).setStatus("Y");
						break;
					}
				}
			}
		}
	}
	private void itemClick(int index)
	{
		Intent intent=new Intent(MP_CheckTypeListActivity.this,MP_CheckStepListActivity.class);
 		intent.putExtra("destination", destinationBean);
 		intent.putExtra("checkform", checkFormBean);
 		intent.putExtra("checktype", menulist.get(index));
 		// The tapped index and the type count let the step list show its counter and report back
 		// which sibling type to open next.
 		intent.putExtra("parentindex", index);
 		intent.putExtra("parenttotal",menulist.size());
     	startActivityForResult(intent, 75);
	}
	/**
	 * Unlike the step list, this screen has no missing-item check and always finishes with
	 * RESULT_OK, passing along any given intent.
	 */
	private void backEvent(Intent intent)
	{
		if(intent!=null)
		{
			setResult(RESULT_OK, intent);
		}
		else
		{
			setResult(RESULT_OK); 
		}	
		finish();
	}
	public void backClick(View target)
	{
		if(target.getId()==R.id.customer_title_back_btn)
		{
			backEvent(null);
		}
	}
	public void rightClick(View target)
	{
		if(target.getId()==R.id.customer_title_rightbutton)
		{
			// the right button is hidden; nothing to do
		}
	}
	private void searchEvent()
	{
	  menulist = getMenuList(search_edittext.getEditableText().toString());
	  updateVisitedStatus();
	  initAndSetAdapter();
	  
	}
	private void initAndSetAdapter()
	{
		 if(menulist!=null)
		 {
		     listadapter=new MPC_CheckTypeListAdapter(this,R.layout.mpc_checksteplistitem,menulist);
		     listview.setAdapter(listadapter);   	         
		 }
	}
    public void searchClick(View target)
    {
		if(target.getId()==R.id.search_imageView)
		{
	    	//取消掉焦点并且把键盘收起
	    	search_edittext.clearFocus();
	    	hideSIP(search_edittext);
	    	searchEvent();
		}
		else if(target.getId()==R.id.filter_imageView)
		{
		}
    }
    public void buttonOnClick(View target)
    {
    	if(target.getId()==R.id.mpc_prev_button)
    	{
    		if(parentIndex>0)
    		{
    			Intent intent=new Intent();
            	intent.putExtra("parentindex", parentIndex-1);
            	backEvent(intent);
    		}
    	}  
    	else if(target.getId()==R.id.mpc_next_button)
    	{
    		// Next at the last sibling finishes without data.
    		if(parentIndex<parentTotal-1)
    		{
    			Intent intent=new Intent();
            	intent.putExtra("parentindex", parentIndex+1);
            	backEvent(intent);
    		}
    		else
    		{
    			backEvent(null);
    		}
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result=false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key leaves through backEvent, returning RESULT_OK.
				backEvent(null);	
				result=true;
			break;
		default:
			result=super.onKeyDown(keyCode, event);
	    }	
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 from below is forwarded and this screen closes too, so the chain unwinds
		// to its starter.
		if(resultCode==999)
		{
			setResult(resultCode, data);
			finish();
		}
		else
		{
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();			
			smartPrev();	
			if(data!=null)
			{
				Bundle bundle = data.getExtras();
				if(bundle!=null)
				{
					// The index returned by the step list's prev/next buttons, one below or above
					// the type it showed, opens that type's step list; getInt gives 0 when the
					// extra is missing.
					int mindex=bundle.getInt("parentindex");
  		    		itemClick(mindex);
				}
			} 
		}
		
	}	   
}
