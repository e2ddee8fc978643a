/*
 * Lists the check steps of one check type for a destination, marks which steps already have saved
 * results, and opens a step's object screen when one is tapped or when it is the only step. The
 * check type, destination and form come in as intent extras, along with this type's position among
 * its siblings. Child screens report back through onActivityResult, either asking for a
 * neighbouring step (which can roll over to the previous or next check type) or passing code 999
 * up the chain. Leaving the screen is blocked while any mandatory item in any listed step has no
 * result.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.drasania.adapter.MPC_CheckStepListAdapter;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_CheckObjectResultService;
import com.drasania.service.MPC_CheckStepService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckStepHelper;
import com.drasania.utils.MPCConfig;

import java.util.ArrayList;

public class MPC_CheckStepListActivity extends Activity{

	private TextView title;
	private TextView outletName;
	private EditText search_edittext;
	private ImageView search_image, filter_image;
	
	private MPC_CheckStepListAdapter listadapter;
	private ListView listview;
	/**
	 * Steps currently shown, possibly narrowed by a search; list positions passed to child screens
	 * index into this list, not into the full step array.
	 */
	private ArrayList<MPC_CheckStepItemBean> menulist;
	
	private VP_DestinationBean destinationBean;
	private MPC_CheckFormItemBean checkFormBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private ArrayList<MPC_CheckTypeItemBean> checktypelist;
	
	/**
	 * Position of this check type among its siblings in the caller's list, and the size of that
	 * list; both stay 0 when the extras are missing.
	 */
	private int parentIndex = 0;
	private int parentTotal = 0;
	
	private LinearLayout prevandnextLayout;
	private Button prevandnextCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_checksteplist);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		title = (TextView) findViewById(R.id.customer_title);
		Button backButton = ((Button)findViewById(R.id.customer_title_back_btn));
		backButton.setVisibility(View.VISIBLE);

		Button rightButton = (Button)findViewById(R.id.customer_title_rightbutton);
		rightButton.setBackgroundResource(R.drawable.title_refresh_btn);
		rightButton.setVisibility(View.GONE);
		
		search_edittext = ((EditText)findViewById(R.id.search_editText));
		search_image = ((ImageView)findViewById(R.id.search_imageView));
		filter_image = ((ImageView)findViewById(R.id.filter_imageView));
		filter_image.setVisibility(View.GONE);
		
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {     
            @Override     
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {    
                search_edittext.clearFocus();
            	hideSIP(search_edittext);
            	searchEvent();
                return true;     
            }     
        });
		
		LinearLayout mpl_search_layout = (LinearLayout) findViewById(R.id.search_layout);		
		mpl_search_layout.setVisibility(View.GONE);
		
		outletName = (TextView)findViewById(R.id.vp_outletname_textview);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
			checkFormBean = (MPC_CheckFormItemBean) bundle.getSerializable("checkform");
			checkTypeItemBean = (MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			if(checkTypeItemBean != null)
			{
				// Step beans are built from the check type's raw steps here, before getMenuList
				// reads them.
				checkTypeItemBean.setStepBeans(CheckStepHelper.getCheckStepItemBeans(checkTypeItemBean.getSteps()));
				initTitle();
			}
			
			parentIndex = bundle.getInt("parentindex");
			parentTotal = bundle.getInt("parenttotal");
		}
		
		try {
			listview = (ListView) findViewById(R.id.mpc_checkstep_listview);
			
			// getMenuList always returns a list, possibly empty, so updateVisitedStatus can
			// iterate it straight away.
			menulist = getMenuList(null);
			updateVisitedStatus();
			if (menulist != null) {
				listadapter = new MPC_CheckStepListAdapter(this, R.layout.mpc_checksteplistitem, menulist);
				listview.setAdapter(listadapter);
			}
			
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					itemClick(arg2);
				}

			});		
			
			if (menulist != null && menulist.size() > 0)
			{
				prevandnextLayout = (LinearLayout)findViewById(R.id.mpc_prevandnext_Layout);	
				if (parentTotal > 1)
				{
					prevandnextCenter = (Button)findViewById(R.id.mpc_center_button);
					// Shows a one-based position, e.g. parentIndex 2 with parentTotal 5 reads
					// "3/5".
					prevandnextCenter.setText((parentIndex + 1) + "/" + parentTotal);
					prevandnextLayout.setVisibility(View.GONE);
				}
			}
			
			// Runs after the adapter and click listener are set, so a single step is opened as if
			// it had been tapped.
			smartNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitle()
	{
		
		title.setText(checkTypeItemBean.getCheckTypeName());
		outletName.setText(checkTypeItemBean.getCheckTypeName());
	}
	
	private void hideSIP(EditText editText)
	{
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow(editText.getWindowToken(),0); 
	}
	
	// Opens the only step directly when there is just one
	private void smartNext()
	{
		if (menulist != null && menulist.size() > 0)
		{
			if (menulist.size() == 1)
			{
				itemClick(0);
			}
		}
	}
	
	// Leaves this list directly when there is just one step
	private void smartPrev()
	{
			if (menulist != null && menulist.size() > 0)
			{
				if (menulist.size() == 1)
				{
					backEvent(null);
				}
			}
		}
	
	/**
	 * A null key keeps every non-null step; otherwise it keeps steps whose name contains the key,
	 * with case-sensitive matching by indexOf, so an empty key also keeps all of them.
	 */
	private ArrayList<MPC_CheckStepItemBean> getMenuList(String searchKey)
	{
		ArrayList<MPC_CheckStepItemBean> list = new ArrayList<MPC_CheckStepItemBean>();
		if (checkTypeItemBean.getStepBeans() != null)
		{
			for (int i = 0; i < checkTypeItemBean.getStepBeans().length; i++)
			{
				if (checkTypeItemBean.getStepBeans()[i] != null)
				{
					if (searchKey == null)
					{
						list.add(checkTypeItemBean.getStepBeans()[i]);
					}
					else
					{
						if (checkTypeItemBean.getStepBeans()[i].getCheckStepName().indexOf(searchKey) != -1)
						{
							list.add(checkTypeItemBean.getStepBeans()[i]);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Resets every shown step to "N", then sets "Y" on those whose step code appears in the stored
	 * status list for this destination and check type.
	 */
	private void updateVisitedStatus()
	{
		ArrayList<MPC_CheckStepItemBean> checkstepstatus = MPC_CheckStepService.getCheckStepStausList(destinationBean, checkTypeItemBean);
		for (int i = 0; i < menulist.size(); i++)
		{
			menulist.get(i).setStatus("N");
			
			if (checkstepstatus != null && checkstepstatus.size() > 0)
			{
				for (int j = 0; j < checkstepstatus.size(); j++)
				{
					if (menulist.get(i).getCheckStepCode().equals(checkstepstatus.get(j).getCheckStepCode()))
					{
						menulist.get(i).setStatus("Y");
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Configuration mode "0" opens the object list screen, and any other value opens the combined
	 * object-and-item screen.
	 */
	private void itemClick(int position)
	{
		Intent intent = null;
		if (MPCConfig.CHECK_OBJECTANDITEM_MODE.equals("0"))
		{
			intent = new Intent(MPC_CheckStepListActivity.this,
					MPC_CheckObjectListActivity.class);
		}
		else
		{
			intent = new Intent(MPC_CheckStepListActivity.this,
					MPC_CheckObjectAndItemListActivity.class);
		}
		intent.putExtra("destination", destinationBean);
		intent.putExtra("checktype", checkTypeItemBean);
		intent.putExtra("checkstep", menulist.get(position));
		intent.putExtra("parentobjpath", "");
		intent.putExtra("indexcode", menulist.get(position).getNextIndex());
		// The child gets this step's position and the list size as its own parent index and total,
		// and this screen's values as the grandparent pair, so it can ask for neighbouring steps.
		intent.putExtra("parentindex", position);
		intent.putExtra("parenttotal", menulist.size());
		intent.putExtra("grandparentindex", parentIndex);
		intent.putExtra("grandparenttotal", parentTotal);
		// Request code 64 is not checked in onActivityResult; every result is handled the same
		// way.
		MPC_CheckStepListActivity.this.startActivityForResult(intent, 64);
	}
	
	/**
	 * Scans steps in list order, builds each step's objects and items, fills them from saved
	 * results, and returns the first mandatory item still empty, with its group set to the step
	 * name; returns null when none is found.
	 */
	private MPC_CheckItemBean getCheckEmptyStep()
	{
		MPC_CheckItemBean checkitem = null;
		for (int i = 0; i < menulist.size(); i++)
		{
			MPC_CheckStepItemBean checkstepItem = menulist.get(i);
			
			ArrayList<MPC_CheckObjectBean> objectlist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(checkTypeItemBean, checkstepItem);
			for (int j = 0; j < objectlist.size(); j++)
			{
				objectlist.get(j).setCheckItemBeans(CheckItemHelper.getCheckItemBeans(objectlist.get(j).getCheckItemList()));
			}
			
			updateCheckItemStatus(objectlist);
			
			checkitem = getEmptyCheckItemResult(objectlist);
			if (checkitem != null)
			{
				checkitem.setItemGroup(checkstepItem.getCheckStepName());
				return checkitem;
			}
		}
		
		return checkitem;
	}
		
		/**
		 * Matches objects to saved results for the destination's visit period by object path,
		 * copies a non-empty score, then copies each non-empty saved item result onto the item
		 * with the same code, marking both item and object "Y".
		 */
		private void updateCheckItemStatus(ArrayList<MPC_CheckObjectBean> objectlist)
		{
			try {
				ArrayList<MPC_CheckObjectResultBean> his = MPC_CheckObjectResultService.getCheckObjectResults(objectlist, destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
				if (his != null && his.size() >0)
				{
					for (int i = 0; i < objectlist.size(); i++)
					{
						for (int j = 0; j < his.size(); j++)
						{
							if (objectlist.get(i).getObjPath().equals(his.get(j).getObjPath()))
							{
								if (his.get(j).getScore() != null && !his.get(j).getScore().equals(""))
								{
									objectlist.get(i).setScore(his.get(j).getScore());
								}
								
								MPC_CheckItemResultBean[] hisitems = CheckItemHelper.getCheckItemResultBeans(his.get(j).getCheckItemList());
								for (int k = 0; hisitems != null && objectlist.get(i).getCheckItemBeans() != null && k < hisitems.length; k++)
								{
									for (int m = 0;  m < objectlist.get(i).getCheckItemBeans().length; m++)
									{
										if (hisitems[k].getItemCode().equals(objectlist.get(i).getCheckItemBeans()[m].getItemCode()))
										{
											if (hisitems[k].getItemResult() != null && !hisitems[k].getItemResult().equals(""))
											{
												objectlist.get(i).getCheckItemBeans()[m].setResult(hisitems[k].getItemResult());
												objectlist.get(i).getCheckItemBeans()[m].setStatus("Y");
												
												objectlist.get(i).setStatus("Y");
												
												break;
											}
										}
									}
								}
								
								// Only the first saved result with a matching path is applied to
								// each object.
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// On any failure the objects keep whatever state they had, so unfilled items count
				// as empty in the mandatory check.
				Log.d("MPC_CheckStepListActivity", "updateCheckItemStatus");
			}
		}
		
		private MPC_CheckItemBean getEmptyCheckItemResult(ArrayList<MPC_CheckObjectBean> objectlist)
		{
			MPC_CheckItemBean checkItemBean = null;
			if (objectlist != null && objectlist.size() > 0)
			{
				for (int i = 0; i < objectlist.size(); i++)
				{
					if (checkItemBean != null)
					{
						break;
					}
					
					MPC_CheckItemBean[] itemlist = objectlist.get(i).getCheckItemBeans();
					for (int j = 0; j < itemlist.length; j++)
					{
						// Reduces to: optional flag equals "M" and the result is null or empty.
						if (itemlist[j].getOptional() != null && !itemlist[j].getOptional().equals("") && itemlist[j].getOptional().equals("M") && (itemlist[j].getResult() == null || itemlist[j].getResult().equals("")))
						{
							checkItemBean = itemlist[j];
							break;
						}
					}
				}
			}
			
			return checkItemBean;
		}
		
		private void showEmptyDialog(MPC_CheckItemBean checkItemBean)
		{
			String content = getString(R.string.mpc_checkobjectanditem_empty_msg);
			// The "XXX" placeholder is replaced with "group:name", e.g. "Step A:Item 3".
			new AlertDialog.Builder(MPC_CheckStepListActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(content.replace("XXX", checkItemBean.getItemGroup() + ":" + checkItemBean.getItemName()))
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}).show();
		}

	/**
	 * Both the back paths and the prev/next buttons go through here, so the mandatory check runs
	 * before any result is returned; the optional intent carries the requested sibling index to
	 * the caller.
	 */
	private void backEvent(Intent data)
	{
		MPC_CheckItemBean checkitem = getCheckEmptyStep();
		if (checkitem != null)
		{
			showEmptyDialog(checkitem);
		}
		else
		{
			if (data != null)
			{
				setResult(Activity.RESULT_OK, data);
			}
			else
			{
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}
	
	public void backClick(View v)
	{
		if (v.getId() == R.id.customer_title_back_btn)
		{
			backEvent(null);
		}
	}

	public void rightClick(View v)
	{
		if (v.getId() == R.id.customer_title_rightbutton)
		{
	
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
		if (menulist != null) {
			listadapter = new MPC_CheckStepListAdapter(this, R.layout.mpc_checksteplistitem, menulist);
			listview.setAdapter(listadapter);
		}
	}
	public void searchClick(View v)
	{
		if (v.getId() == R.id.search_imageView)
		{
            search_edittext.clearFocus();
        	hideSIP(search_edittext);
        	searchEvent();
		}
		else if (v.getId() == R.id.filter_imageView)
		{
		
		}
	}

	/**
	 * Prev asks the caller for sibling parentIndex-1 only when one exists. Next asks for
	 * parentIndex+1, or on the last sibling simply goes back.
	 */
	public void buttonOnClick(View v)
	  {
		if(v.getId() == R.id.mpc_prev_button)
		{
			if (parentIndex > 0)
			{
				Intent in = new Intent();
				in.putExtra("parentindex", parentIndex-1);
				backEvent(in);
			}
		}
		else if(v.getId() == R.id.mpc_next_button)
		  {
			if (parentIndex < parentTotal-1)
			{
				Intent in = new Intent();
				in.putExtra("parentindex", parentIndex+1);
				backEvent(in);
			}
			else
			{
				backEvent(null);
			}
		  }
	  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   {
		// The back key is always consumed, even when the empty-item dialog keeps the screen open.
		boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	backEvent(null);
        }
        else
        {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
	}
	
	/**
	 * Loads the form's check type list once, converts the selected type's steps on first use, then
	 * makes that type current and rebuilds title, list and statuses; parentIndex must lie within
	 * the list.
	 */
	private void initCheckObject()
	{
		if(checktypelist == null)
		{
			checktypelist = MPC_CheckFormItemBean.initCheckTypeList(destinationBean, checkFormBean);
		}
		
		if(checktypelist.get(parentIndex).getStepBeans() == null)
		{
			checktypelist.get(parentIndex).setStepBeans(CheckStepHelper.getCheckStepItemBeans(checktypelist.get(parentIndex).getSteps()));
		}
		
		checkTypeItemBean = checktypelist.get(parentIndex);
		initTitle();
		menulist = getMenuList(null);
		updateVisitedStatus();
		initAndSetAdapter();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 999 is passed straight up to this screen's caller, closing the chain of screens.
		if (resultCode == 999)
		{
			setResult(resultCode, data);
			finish();
		}
		else
		{
			// Statuses are refreshed before moving on so the list shows steps just completed.
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();
			if (data != null)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					// getInt yields 0 when the key is absent, so such a result reopens the first
					// step.
					int mindex = bundle.getInt("parentindex");
						// -1 means the child ran past the first step, so the previous check type
						// is loaded and its first step opened; an index past the end loads the
						// next check type the same way.
						if (mindex == -1)
						{
							parentIndex--;
							initCheckObject();
							mindex = 0;
						}
						else if (mindex > menulist.size()-1)
						{
							parentIndex++;
							initCheckObject();
							mindex = 0;
						}
					itemClick(mindex);
				}
			}
			else
			{
				// With no data the child was left normally; if this list has only one step, this
				// screen closes too rather than showing a single-entry list.
				smartPrev();
			}
		}
	}
	
}
