/*
 * Shows the check items of one check object and lets the user answer them, saving a result record
 * and a log entry on exit. onCreate builds the item list from the object's item definitions, fills
 * in Y/N defaults, overlays earlier answers for the visit date range, and binds the list adapter.
 * Tapping an item opens an editor activity for its type, or a barcode scan. The answer that comes
 * back through onActivityResult is merged into the list by item code. Every exit (back key, title
 * back button, prev/next) first looks for a mandatory item without an answer. It then saves and
 * finishes with RESULT_OK; prev/next also return the neighbouring parentindex in the result
 * intent.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckItemListAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckLogBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.service.MPC_CheckLogService;
import com.drasania.service.MPC_CheckObjectResultService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.OFUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("static-access")
public class MPC_CheckItemListActivity extends Activity {

	/**
	 * Read from the launching intent's extras and passed unchanged to every item editor;
	 * destinationBean and checkObjectBean are also needed by the list loading and the saving code.
	 */
	private VP_DestinationBean destinationBean;  
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	private MPC_CheckObjectBean checkObjectBean;
	
	private TextView outletName;
	private ListView listview;
	private MPC_CheckItemListAdapter listadapter; 
	
	/**
	 * Working copy of the check items; both the adapter and the save code read this same list, so
	 * editing a bean in place changes both.
	 */
	private ArrayList<MPC_CheckItemBean> menulist;
	
	private Button prevandnextCenter;
	private LinearLayout prevandnextLayout;
	private TextView mpc_checkobject_desc;

	/**
	 * Position of this check object among its parentTotal siblings, zero-based; it decides whether
	 * prev/next can move and what index the result intent carries.
	 */
	private int parentIndex;
	private int parentTotal;
	
	/**
	 * Position of the item whose barcode scan is pending, because the scan result arrives in
	 * onActivityResult without any position.
	 */
	private int barcodeindex;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and the custom
		// title layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_checkitemlist);
 
 		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		  
		TextView title = (TextView)this.findViewById(R.id.customer_title);
		Button customerTitleBackBtn = (Button)this.findViewById(R.id.customer_title_back_btn);
		customerTitleBackBtn.setVisibility(View.VISIBLE);
	    
		Button customerTitleRightButton =(Button)this.findViewById(R.id.customer_title_rightbutton);
		customerTitleRightButton.setBackgroundResource(R.drawable.title_refresh_btn);
		customerTitleRightButton.setVisibility(View.GONE);
		
		outletName=(TextView)this.findViewById(R.id.outlet_name_lnl);
		mpc_checkobject_desc =(TextView)this.findViewById(R.id.mpc_checkobject_desc);
		 
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			destinationBean=(VP_DestinationBean)bundle.getSerializable("destination");
			checkTypeItemBean=(MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			checkStepItemBean=(MPC_CheckStepItemBean)bundle.getSerializable("checkstep");
			checkObjectBean=(MPC_CheckObjectBean)bundle.getSerializable("checkobject");
			
			// The check type bean is dereferenced here, so these extras are expected whenever a
			// bundle is present.
			outletName.setText(checkTypeItemBean.getCheckTypeName());
			   
			if(this.checkObjectBean!=null)  
			title.setText(this.checkObjectBean.getObjName());

			// Bundle.getInt returns 0 for a missing key, so without these extras parentTotal is 0
			// and the prev/next bar stays hidden.
			parentIndex =bundle.getInt("parentindex");
			parentTotal =bundle.getInt("parenttotal");
			
		}
		   
		// The description line is shown only for a non-empty description; otherwise it keeps its
		// layout visibility.
		if(this.checkObjectBean!=null&&this.checkObjectBean.getObjDesc()!=null&&!this.checkObjectBean.getObjDesc().equals("")){
			this.mpc_checkobject_desc.setText(this.checkObjectBean.getObjDesc());
			this.mpc_checkobject_desc.setVisibility(View.VISIBLE);
		}
		   
		listview=(ListView)findViewById(R.id.mpc_checkitem_listview);
		 
		// Order matters: updateVisitedStatus walks menulist, so the list must be built first, and
		// both must finish before the adapter copies the list into the view.
		menulist=getMenuList(); 
		
		updateVisitedStatus();
		
		    
		// No adapter is created for an empty list, so listadapter stays null in that case.
		if(menulist!=null&&menulist.size()>0){
			listadapter = new MPC_CheckItemListAdapter(this, R.layout.mpc_checkitemlistitem_text, menulist);
			listview.setAdapter(listadapter);  
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Y/N items are answered directly in the list
				if(menulist.get(position).getItemType().equalsIgnoreCase("Y/N"))
		    		return;
		    	
				itemClick(position);
			}

		});

		if(menulist!=null&&menulist.size()>0){
			prevandnextLayout=(LinearLayout)findViewById(R.id.mpc_prevandnext_Layout);
			// Navigation appears only with more than one sibling; the centre label is one-based,
			// e.g. parentIndex 0 and parentTotal 3 give "1/3".
			if(parentTotal>1){
			prevandnextCenter=(Button)findViewById(R.id.mpc_center_button);
			prevandnextCenter.setText(new StringBuilder().append(parentIndex+1).append("/").append(parentTotal).toString());
			
			prevandnextLayout.setVisibility(View.VISIBLE);
			}
		}
		
		smartNext();  
		   
	}
	  
	private void smartNext(){
		if(menulist==null)
			return; 
		
		if(menulist.size()<=0)
			return;  
		
		if(menulist.size()==1){
			try{
			if(menulist.get(0).getItemType().equalsIgnoreCase("Y/N")){
		 
			}
			}
			catch(Exception e){
				
			}
		}
	}
	
	private void smartPrev(){
		if(menulist==null)
			return; 
		 	
		if(menulist.size()<=0)
			return; 
	}
	  
	/**
	 * Needs a non-null checkObjectBean. It parses the object's item list, skips null entries and
	 * attaches the parsed sub-options to each item. An unanswered "Y/N" item gets a starting
	 * answer, so it never starts out empty.
	 */
	private ArrayList<MPC_CheckItemBean> getMenuList(){
		 
		ArrayList<MPC_CheckItemBean> menulist=new ArrayList<MPC_CheckItemBean>();
		
		MPC_CheckItemBean[] checkitemBeans=CheckItemHelper.getCheckItemBeans(checkObjectBean.getCheckItemList());  
		 
		if(checkitemBeans!=null&&checkitemBeans.length>0){
			
			for(int i=0;i<checkitemBeans.length;i++){
				if(checkitemBeans[i]==null) 
					continue;
				
				checkitemBeans[i].setItemOptionBeans(CheckItemHelper.getSubOptionBeans(checkitemBeans[i].getItemOptions()));
				 
				// Only the exact type "Y/N" is matched here. An empty answer becomes "N", or the
				// default value when that is non-empty; a default of "Y" therefore shows as "Y".
				if(checkitemBeans[i].getItemType().equals("Y/N")&&(checkitemBeans[i].getResult()==null||checkitemBeans[i].getResult().equals(""))){
					checkitemBeans[i].setResult("N");
					if(checkitemBeans[i].getDefaultValue()!=null&&!checkitemBeans[i].getDefaultValue().equals(""))
						checkitemBeans[i].setResult(checkitemBeans[i].getDefaultValue()); 
				} 
				
				menulist.add(checkitemBeans[i]);
			} 
		}  
 
		return menulist;  
	}
	
	
	/**
	 * Loads the stored result for this check object within the destination's start and end dates,
	 * and copies earlier answers onto the matching list items, marking them "Y".
	 */
	private void updateVisitedStatus() {
		// update the menu list status from the history.
		
		MPC_CheckObjectResultBean his=MPC_CheckObjectResultService.getCheckObjectResult(checkObjectBean, destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
		
		if(his!=null){
			MPC_CheckItemResultBean[] hisitems=CheckItemHelper.getCheckItemResultBeans(his.getCheckItemList());
			
			if(hisitems!=null&&hisitems.length>0){
				
				for (int i = 0; i < menulist.size(); i++) { 
					for (int j = 0; j < hisitems.length; j++) {
					
						// Items are matched by item code. Entries with an empty answer are
						// skipped, so a later entry with the same code can still apply; the first
						// non-empty match wins.
						if (menulist.get(i).getItemCode().equals(hisitems[j].getItemCode())) {
							if(hisitems[j].getItemResult()!=null&&!hisitems[j].getItemResult().equals("")){
								menulist.get(i).setResult(hisitems[j].getItemResult());   
								menulist.get(i).setStatus("Y");  
								break;
							}
						}
					} 
				}
			}	 
		}	 
	}
	 
	private void sendDownloadCheckObjectForm(){

	}
	  
	
	/**
	 * Picks the editor by item type, ignoring case; a type with no branch here does nothing. Each
	 * editor gets the same four context beans plus the tapped item and is started with request
	 * code 66, which onActivityResult handles by merging the returned item.
	 */
	private void itemClick(int position){
		 
		if(menulist.get(position).getItemType().equalsIgnoreCase("picture")){
		 
			Intent intent=new Intent(this, MPC_CheckItemSubmitImageActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));  
			// Besides the usual extras, the image editor gets a one-slot String array.
			intent.putExtra("images", new String[1]);
			startActivityForResult(intent, 66);
			  
		}
		else if(menulist.get(position).getItemType().equalsIgnoreCase("decimal")||
				menulist.get(position).getItemType().equalsIgnoreCase("integer")||
				menulist.get(position).getItemType().equalsIgnoreCase("text")){	 
			Intent intent=new Intent(this, MPC_CheckItemSubmitTextActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));
			startActivityForResult(intent, 66);	  
		}
		else if(menulist.get(position).getItemType().equalsIgnoreCase("radio")||
				menulist.get(position).getItemType().equalsIgnoreCase("single-choice")){	 
			Intent intent=new Intent(this, MPC_CheckItemSubmitSingleChoiceListActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));   
			   		    
			startActivityForResult(intent, 66); 
		}
		else if(menulist.get(position).getItemType().equalsIgnoreCase("multiple-choice")){	 
			Intent intent=new Intent(this, MPC_CheckItemSubmitMultipleChoiceListActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));  
			startActivityForResult(intent, 66); 
		}
        else if(menulist.get(position).getItemType().equalsIgnoreCase("signature")){	 
			Intent intent=new Intent(this, MPC_CheckItemSubmitSignatureActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));  
			startActivityForResult(intent, 66); 
		 
		} 
		else if(menulist.get(position).getItemType().equalsIgnoreCase("barcode")){	 
			
			// Barcode items bypass the editor activities: the scan runs under request code 69, and
			// its text goes straight into the item remembered here.
			barcodeindex=position;
			BarcodeScanManager  barcodeNobody = new BarcodeScanManager (this,69); 

			// A comma-separated list of barcode format names is handed to the scan call.
			barcodeNobody.invokeBarcodeScan("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED,QR_CODE,DATA_MATRIX");
		
		}
		else if(menulist.get(position).getItemType().equalsIgnoreCase("date")){	 
			Intent intent=new Intent(this, MPC_CheckItemSubmitDateActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));  
			startActivityForResult(intent, 66); 
		 
		} 
		else if(menulist.get(position).getItemType().equalsIgnoreCase("time")){	 
			Intent intent=new Intent(this, MPC_CheckItemSubmitTimeActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("checktype", checkTypeItemBean);
			intent.putExtra("checkstep", checkStepItemBean);
			intent.putExtra("checkobject", checkObjectBean);
			intent.putExtra("checkitem", menulist.get(position));   
			startActivityForResult(intent, 66); 
	 
		}
 
	} 
	
	 /**
	  * Writes the current answers as one object result, keyed by destination, visit dates, form id
	  * and object identity, stamped with the current date-time. The log entry with the same
	  * identity is then saved, or deleted when no item counts as answered.
	  */
	 private void saveCheckItemsResult(){
		 
		 MPC_CheckObjectResultBean checkform=new MPC_CheckObjectResultBean();
		  
		 checkform.setDestinationCode(destinationBean.getDestinationCode());
		 checkform.setDestinationName(destinationBean.getDestinationName());
		 checkform.setVpStartDate(destinationBean.getVpStartDate());
		 checkform.setVpEndDate(destinationBean.getVpEndDate());
		 checkform.setCheckFormId(checkTypeItemBean.getCheckFormId());
		 checkform.setIndexCode(checkObjectBean.getIndexCode());
		 checkform.setObjPath(checkObjectBean.getObjPath());
		 checkform.setObjCode(checkObjectBean.getObjCode());
		 checkform.setObjName(checkObjectBean.getObjName()); 
		  
		 checkform.setCheckItemList(CheckItemHelper.genCheckItemsResult(menulist)); 
		 
		 checkform.setPos_status("B");
		 checkform.setRowversion(OFUtils.getCurrentDateTime());
		 checkform.setDestinationId(destinationBean.getDestinationId());
		 checkform.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion()); 
		 MPC_CheckObjectResultService.saveCheckObjectResult(checkform);
		 
		 //need save new log
		 MPC_CheckLogBean log =new MPC_CheckLogBean();
	
		 log.setDestinationCode(destinationBean.getDestinationCode());
		 log.setDestinationName(destinationBean.getDestinationName()); 
		 log.setCheckFormId(checkTypeItemBean.getCheckFormId()); 
		 log.setCheckTypeCode(checkTypeItemBean.getCheckTypeCode());
		 log.setCheckTypeName(checkTypeItemBean.getCheckTypeName());
		 log.setCheckStepCode(this.checkObjectBean.getCheckStepCode());
		 log.setCheckStepName(this.checkObjectBean.getCheckStepName());
		 log.setParentObjPath(this.checkObjectBean.getParentObjPath());
		 log.setIndexCode(checkObjectBean.getIndexCode());
		 log.setObjPath(checkObjectBean.getObjPath());
		 log.setObjCode(checkObjectBean.getObjCode());
		 log.setObjName(checkObjectBean.getObjName());
		   
		 log.setPos_status("B");
		 log.setRowversion(OFUtils.getCurrentDateTime()); 
		 log.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		 
		 // After the discard path in showCheckItemResultEmptyDiag, every answer is empty, so this
		 // branch deletes the log.
		 if(isCheckItemAllEmpty()){
			 MPC_CheckLogService.deleteCheckLog(log);
		 }
		 else
			 MPC_CheckLogService.saveCheckLog(log);
	 }
	  
	 /**
	  * Returns false as soon as one item has a non-empty optional flag and a non-empty answer.
	  * Items whose flag is null or empty never count, even when answered. Example: [flag "",
	  * answer "Y"] and [flag "M", answer ""] give true. An empty or null list also gives true.
	  */
	 private boolean isCheckItemAllEmpty(){
		 
		 boolean check=true; 
		 
		 if(menulist==null||menulist.size()<=0)
				return true; 
		 
		 for(int i=0;i<menulist.size();i++){
			 if(this.menulist.get(i).getOptional()!=null&&!this.menulist.get(i).getOptional().equals("")&&
					 this.menulist.get(i).getResult()!=null&&!this.menulist.get(i).getResult().equals(""))
			 return false;
		 }
		 
		 return check;
	 }	
	 
	 /**
	  * Returns the first item flagged exactly "M" whose answer is null or empty, or null when
	  * there is none; the exit paths use it to decide whether to ask before leaving.
	  */
	 private MPC_CheckItemBean getEmptyCheckItemResult(){
		 
		 MPC_CheckItemBean check=null; 
		 
		 if(menulist==null||menulist.size()<=0)
				return check; 
		 
		 for(int i=0;i<menulist.size();i++){
			 if(this.menulist.get(i).getOptional()!=null&&!this.menulist.get(i).getOptional().equals("")&&
					 this.menulist.get(i).getOptional().equals("M")&&
					 (this.menulist.get(i).getResult()==null||this.menulist.get(i).getResult().equals(""))){
				 
				 check=this.menulist.get(i);
				 return check;
			 } 	 
		 }
		 
		 return check;
	 }
	 
	 /**
	  * Resets every item to an empty answer with status "N"; Y/N items end up with an empty
	  * answer, not "N".
	  */
	 private void clearCheckItemResult(){
		 
		 if(menulist==null||menulist.size()<=0)
				return; 
		 
		 for(int i=0;i<menulist.size();i++){
			 
			 // For picture and signature items the answer is a file path: the file is deleted if
			 // it exists and its upload history entry is removed before the answer is cleared.
			 if(this.menulist.get(i).getResult()!=null&&!this.menulist.get(i).getResult().equals("")&&(this.menulist.get(i).getItemType().equalsIgnoreCase("picture")||this.menulist.get(i).getItemType().equalsIgnoreCase("signature"))){
				 //delete file
				 File file =new File(new StringBuilder().append(this.menulist.get(i).getResult()).toString());
				 if(file.exists())
					 file.delete();
				 
				 FileService.deleteFileUploadHistory(this.menulist.get(i).getResult());
			 }
			 
			 this.menulist.get(i).setResult("");
			 this.menulist.get(i).setStatus("N");
		 }
	 }
	 
	 /**
	  * Saving always happens before finishing, so each exit path persists the answers. A non-null
	  * intent carries the new parentindex back to the caller.
	  */
	 private void backEvent(Intent intent){
		 
		 //save check object result & log
		 saveCheckItemsResult();
		 
		 if (intent != null) { 
			 setResult(RESULT_OK, intent);  
		} else { 
			setResult(RESULT_OK);  
		}
		 
		finish(); 
	 }
	 
	 /**
	  * The "XXX" placeholder in the message is replaced by the missing item's name. The positive
	  * button, labelled cancel, only closes the dialog and stays on the screen. The negative
	  * button, labelled discard, wipes all answers and their files. It then exits through
	  * backEvent with the intent it was given, null or a prev/next index.
	  */
	 private void showCheckItemResultEmptyDiag(MPC_CheckItemBean checkitem,final Intent intent) { 
		 
		  String message = getString(R.string.mpc_checkitem_empty_msg);
		  message = message.replace("XXX", checkitem.getItemName());
		 
		  new AlertDialog.Builder(this)
	     .setTitle(getString(R.string.simpledialog_title))
	     .setMessage(message)
	     .setPositiveButton(getString(R.string.button_cancel),
	        new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {		            	
	     	
	    	    dialog.dismiss(); 
	    		return;
	        	
	          }
	        })
	     .setNegativeButton(getString(R.string.mpc_button_discard),
	        new DialogInterface.OnClickListener() {
	      	 
		    public void onClick(DialogInterface dialog, int whichButton) {	
		    	  
		    	 dialog.dismiss(); 
		    	 clearCheckItemResult();
		    	
		    	 backEvent(intent); 
		      }
		    }
	     ).show();
	 }
		 
	 //onclick event
		public void backClick(View v) {
		 
			final int id = v.getId();
			
			// Only the title bar's back button is handled; other views routed here do nothing.
			if(id==R.id.customer_title_back_btn){

				MPC_CheckItemBean check=getEmptyCheckItemResult();
				
				if(check!=null){
					showCheckItemResultEmptyDiag(check,null); 		  
					return; 
				}
				
				backEvent(null);
			}  
		}
		
		public void rightClick(View v){
			  
			int id=v.getId();
			
			if(id==R.id.customer_title_rightbutton){
			    
				   sendDownloadCheckObjectForm();
				 	
			}
		}
		
	    /**
	     * Finds the item with the same code as the returned bean and copies its answer. Status
	     * becomes "Y" only for a non-empty answer; an empty answer leaves the old status in place.
	     */
	    private void refreshCheckItem(Intent data){
	    	
	    	Bundle bundle = data.getExtras();
	    	if(bundle!=null){
	    		MPC_CheckItemBean checkitem=(MPC_CheckItemBean)bundle.getSerializable("checkitem");
	    		if(checkitem!=null){
	    			
	    			for(int i=0;i<this.menulist.size();i++){
	    				if(menulist.get(i).getItemCode().equals(checkitem.getItemCode())){
	    					menulist.get(i).setResult(checkitem.getResult()); 
	    					
	    					if(menulist.get(i).getResult()!=null&&!menulist.get(i).getResult().equals("")){
	    						menulist.get(i).setStatus("Y");  
	    					}
	    					
	    					break;
	    				} 
	    			}
	    			
	    		} 
	    	} 
	    }
	    
	    public void buttonOnClick(View v) {
			 
			final int id = v.getId(); 
			
			
			// Prev works only when parentIndex > 0 and returns parentIndex-1; at index 0 the tap
			// does nothing.
			if(id==R.id.mpc_prev_button){		
				
				if(parentIndex>0){ 
					
					 Intent intent=new Intent();
					 intent.putExtra("parentindex", parentIndex-1); 
					 
					 MPC_CheckItemBean check=getEmptyCheckItemResult();
						
					 if(check!=null){
						 showCheckItemResultEmptyDiag(check,intent);  
						return; 
					 }				 	
				 
					 backEvent(intent);
				 }   

			}
			else if(id==R.id.mpc_next_button){	
				
				// Next returns parentIndex+1 while a later sibling exists. Example: with
				// parentTotal 3, index 1 returns 2, but index 2 takes the else branch.
				if(parentIndex<parentTotal-1){
					
				 Intent intent=new Intent();
				 intent.putExtra("parentindex", parentIndex+1);  
				 
				 MPC_CheckItemBean check=getEmptyCheckItemResult();
					
				 if(check!=null){
					 showCheckItemResultEmptyDiag(check,intent); 
					return;  
				 }				 	
				 
				 backEvent(intent);
				}
				else{
					
					// On the last sibling, next behaves like back: same mandatory check, then
					// finish with no intent.
					MPC_CheckItemBean check=getEmptyCheckItemResult();
					
					if(check!=null){
						showCheckItemResultEmptyDiag(check,null); 		  
						return; 
					}
					
					backEvent(null);
				}
			
			}  
		}
		
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent msg) {
			 
			  boolean flag=true;
			   
			  // The back key is always consumed, whether or not the dialog is shown, so the
			  // default finish never runs; other keys go to the platform handler.
			  if(keyCode==KeyEvent.KEYCODE_BACK){
				  
				  MPC_CheckItemBean check=getEmptyCheckItemResult();
				
				  if(check!=null){
					showCheckItemResultEmptyDiag(check,null);  		  
					return true;
				  } 
				  backEvent(null);
				  return true;
			  }
			  
			  flag=super.onKeyDown(keyCode, msg);    
			   
			  return flag;
		 }
		 
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode,
		   Intent data) {
		  
		  super.onActivityResult(requestCode, resultCode, data); 
		  
		  // Result code 999 from any child is checked before the request code. The answers are
		  // saved, and the same code and data are passed up while this screen finishes.
		  if(resultCode==999){
			  	
			    saveCheckItemsResult();
			  	
			  	setResult(resultCode, data);  
				finish();
			    
				return;
			  
		  }
		  
		  if(requestCode==66){
				 // An editor closed without result data leaves the list unchanged.
				 if(data!=null){ 
					 refreshCheckItem(data);
					 listadapter.notifyDataSetChanged();
					 smartPrev();
				 } 
		  }	
		  else if (requestCode == 69) {
		         // Handle scan intent
		         if (resultCode == Activity.RESULT_OK) {
		             // Handle successful scan
		             String contents = data.getStringExtra("SCAN_RESULT");
		             String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
		             byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
		             int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
		             Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
		             String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
		        
		             // Only the scanned text is stored, in the item remembered when the scan
		             // started, and that item is marked "Y".
		             menulist.get(barcodeindex).setResult(contents);
		             menulist.get(barcodeindex).setStatus("Y");
		             listadapter.notifyDataSetChanged();
		         }
		     }
	 }
}
