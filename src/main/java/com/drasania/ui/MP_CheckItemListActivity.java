/*
 * Shows the check items of one check object and lets the user fill them in, then stores the
 * results when the screen is left. onCreate builds menulist from the object's item list and
 * overlays any results already saved for the destination's visit period. Tapping a row opens an
 * entry screen chosen by item type, or a barcode scan, and onActivityResult writes the returned
 * value back into the same menulist row. Every way out (title back button, back key, prev/next
 * buttons) first looks for a mandatory item with no result and offers to stay or discard.
 * Otherwise it saves the object result and check log, then finishes with RESULT_OK, optionally
 * carrying the sibling index the caller should open next.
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
import com.drasania.service.MP_CheckLogService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.OFUtils;

import java.io.File;
import java.util.ArrayList;

public class MP_CheckItemListActivity extends Activity {
	/**
	 * Rows shown and edited on this screen; the adapter is built on this same list, so in-place
	 * result changes appear after notifyDataSetChanged.
	 */
	private ArrayList<MPC_CheckItemBean> menulist;
	private ListView listview;
	private MPC_CheckItemListAdapter listadapter;
	private Button prevandnextCenter;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	private MPC_CheckObjectBean checkObjectBean;
	private VP_DestinationBean destinationBean;
    private LinearLayout prevandnextLayout;
    private TextView outletName;
    private TextView mpc_checkobject_desc;
    /**
     * Zero-based position of this check object among its siblings, read from the "parentindex"
     * extra; Bundle.getInt gives 0 when the extra is absent.
     */
    private int parentIndex;
    private int parentTotal;
	/**
	 * Row that the pending barcode scan belongs to, since the scan result Intent carries no row
	 * reference.
	 */
	private int barcodeindex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the custom title layout set below cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_checkitemlist);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE); 
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn); 
		rightBtn.setVisibility(View.GONE); // not support refresh option for now.
		outletName = (TextView)findViewById(R.id.outlet_name_lnl);
        mpc_checkobject_desc = (TextView)findViewById(R.id.mpc_checkobject_desc);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
			checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable("checktype");
			checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("checkstep");
			checkObjectBean = (MPC_CheckObjectBean) bundle.getSerializable("checkobject");
			// Once extras exist, the "checktype" bean is read without a null check.
			outletName.setText(checkTypeItemBean.getCheckTypeName());
			if (checkObjectBean != null) {
				title.setText(checkObjectBean.getObjName());
			}
			parentIndex = bundle.getInt("parentindex");
			parentTotal = bundle.getInt("parenttotal");
		}

        if (checkObjectBean != null && checkObjectBean.getObjDesc() != null && !checkObjectBean.getObjDesc().equals("")) {
            mpc_checkobject_desc.setText(checkObjectBean.getObjDesc());
            mpc_checkobject_desc.setVisibility(View.VISIBLE);
        }
		
		listview = (ListView) findViewById(R.id.mpc_checkitem_listview);
		// Order matters: getMenuList builds rows with their default values first, and
		// updateVisitedStatus then overwrites them with saved results; both need the beans read
		// from extras above.
		menulist = getMenuList();
		updateVisitedStatus();
		// The adapter is created only for a non-empty list, so listadapter stays null when the
		// object has no items.
		if (menulist != null && menulist.size() > 0) {
			listadapter = new MPC_CheckItemListAdapter(this, R.layout.mpc_checkitemlistitem_text,
					menulist);
			listview.setAdapter(listadapter);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Y/N rows open no entry screen; their value is the default or saved one set while
				// building the list.
				if (!menulist.get(position).getItemType().equalsIgnoreCase("Y/N")) {
					itemClick(position);
				}
			}
		});
		
		if (menulist != null && menulist.size() > 0) {
			prevandnextLayout = (LinearLayout) findViewById(R.id.mpc_prevandnext_Layout);
			// The position bar is shown only with more than one sibling; for example parentIndex 2
			// and parentTotal 5 label the centre button "3/5".
			if (parentTotal > 1) {
				prevandnextCenter = (Button) findViewById(R.id.mpc_center_button);
				prevandnextCenter.setText(String.valueOf(parentIndex+1)+"/"+parentTotal);
				prevandnextLayout.setVisibility(View.VISIBLE);
			} 
		}
		
		smartNext();
	}
	
	private void smartNext() {
		if (menulist != null && menulist.size() > 0) {
			if (menulist.size() == 1) {
				try {
					menulist.get(0).getItemType().equalsIgnoreCase("Y/N");
				} catch (Exception e) {}
			}
		}
	}
	
	private void smartPrev() {
		if (menulist != null && menulist.size() > 0) {
			menulist.size();
		}
	}
	
	/**
	 * Turns the check object's item list into rows, skipping null entries and parsing each item's
	 * option string into option beans. A Y/N item with no result gets "N", replaced by its default
	 * value when that is non-empty; for example an empty result with default "Y" ends as "Y". An
	 * empty list, never null, is returned when there are no items.
	 */
	private ArrayList<MPC_CheckItemBean> getMenuList() {
		ArrayList<MPC_CheckItemBean> list = new ArrayList<MPC_CheckItemBean>();
		MPC_CheckItemBean[] checkitembeans = CheckItemHelper.getCheckItemBeans(checkObjectBean.getCheckItemList());
		
		if (checkitembeans != null && checkitembeans.length > 0) {
			for (int i=0; i<checkitembeans.length; ++i) {
				if (checkitembeans[i] != null) {
					checkitembeans[i].setItemOptionBeans(CheckItemHelper.getSubOptionBeans(checkitembeans[i].getItemOptions()));
					if (checkitembeans[i].getItemType().equals("Y/N")) {
						if (checkitembeans[i].getResult() == null || checkitembeans[i].getResult().equals("")) {
							checkitembeans[i].setResult("N");
							if (checkitembeans[i].getDefaultValue() != null && !checkitembeans[i].getDefaultValue().equals("")) {
								checkitembeans[i].setResult(checkitembeans[i].getDefaultValue());
							}
						}
					}
					list.add(checkitembeans[i]);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Looks up the result saved for this check object within the destination's start and end
	 * dates. Each row takes the first saved item with the same item code and a non-empty result,
	 * and is marked status "Y". Saved entries with an empty result do not stop the inner search,
	 * and rows with no match keep the values from getMenuList.
	 */
	private void updateVisitedStatus() {
		MPC_CheckObjectResultBean checkobjectresultbean = MP_CheckObjectResultService.getCheckObjectResult(checkObjectBean, destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
		if (checkobjectresultbean != null) {
			MPC_CheckItemResultBean[] checkitemresultbeans = CheckItemHelper.getCheckItemResultBeans(checkobjectresultbean.getCheckItemList());
			if (checkitemresultbeans != null && checkitemresultbeans.length > 0) {
				for (int i=0; i<menulist.size(); ++i) {
					for (int j=0; j<checkitemresultbeans.length; ++j) {
						if (menulist.get(i).getItemCode().equals(checkitemresultbeans[j].getItemCode())) {
							if (checkitemresultbeans[j].getItemResult() != null && !checkitemresultbeans[j].getItemResult().equals("")) {
								menulist.get(i).setResult(checkitemresultbeans[j].getItemResult());
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}
	}
	
    private void sendDownloadCheckObjectForm() {
    }

	/**
	 * Chooses the entry screen by item type, compared without case. Every screen gets the same
	 * four context beans plus the tapped row and is started with request code 66, so its reply is
	 * routed to refreshCheckItem. Types not listed here do nothing on click.
	 */
	private void itemClick(int itemindex) {
        if (menulist.get(itemindex).getItemType().equalsIgnoreCase("picture")) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitImageActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            // The picture screen receives a one-element image array whose only entry is null.
            String images[] = new String[1];
            intent.putExtra("images", images);
            startActivityForResult(intent, 66);
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("decimal")
                || menulist.get(itemindex).getItemType().equalsIgnoreCase("integer")
                || menulist.get(itemindex).getItemType().equalsIgnoreCase("text") ) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitTextActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            startActivityForResult(intent, 66);
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("single-choice")
                || menulist.get(itemindex).getItemType().equalsIgnoreCase("radio")) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitSingleChoiceListActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            startActivityForResult(intent, 66);
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("multiple-choice")) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitMultipleChoiceListActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            startActivityForResult(intent, 66);
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("signature")) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitSignatureActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            startActivityForResult(intent, 66);
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("barcode")) {
			// Request code 69 sends the scan reply to the barcode branch of onActivityResult,
			// which writes into this remembered row.
			barcodeindex = itemindex;
			BarcodeScanManager barcodeScanManager = new BarcodeScanManager(MP_CheckItemListActivity.this, 69);
			barcodeScanManager.invokeBarcodeScan("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED,QR_CODE,DATA_MATRIX");
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("date")) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitDateActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            startActivityForResult(intent, 66);
        } else if (menulist.get(itemindex).getItemType().equalsIgnoreCase("time")) {
            Intent intent = new Intent(MP_CheckItemListActivity.this, MPC_CheckItemSubmitTimeActivity.class);
            intent.putExtra("destination", destinationBean);
            intent.putExtra("checktype", checkTypeItemBean);
            intent.putExtra("checkstep", checkStepItemBean);
            intent.putExtra("checkobject", checkObjectBean);
            intent.putExtra("checkitem", menulist.get(itemindex));
            startActivityForResult(intent, 66);
        }
	}

	/**
	 * Persists the current rows in two records. First the object result: destination, form and
	 * object identity, plus the items serialized from menulist, pos_status "B" and the current
	 * time as rowversion. Then a check log entry for the same object, which is kept or removed
	 * depending on whether anything was answered.
	 */
	private void saveCheckItemsResult() {
		MPC_CheckObjectResultBean checkobjectresultbean = new MPC_CheckObjectResultBean();
		checkobjectresultbean.setDestinationCode(destinationBean.getDestinationCode());
		checkobjectresultbean.setDestinationName(destinationBean.getDestinationName());
		checkobjectresultbean.setVpStartDate(destinationBean.getVpStartDate());
		checkobjectresultbean.setVpEndDate(destinationBean.getVpEndDate());
		checkobjectresultbean.setCheckFormId(checkTypeItemBean.getCheckFormId());
		checkobjectresultbean.setIndexCode(checkObjectBean.getIndexCode());
		checkobjectresultbean.setObjPath(checkObjectBean.getObjPath());
		checkobjectresultbean.setObjCode(checkObjectBean.getObjCode());
		checkobjectresultbean.setObjName(checkObjectBean.getObjName());
		checkobjectresultbean.setCheckItemList(CheckItemHelper.genCheckItemsResult(menulist));
		checkobjectresultbean.setPos_status("B");
		checkobjectresultbean.setRowversion(OFUtils.getCurrentDateTime());
		checkobjectresultbean.setDestinationId(destinationBean.getDestinationId());
		checkobjectresultbean.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		MP_CheckObjectResultService.saveCheckObjectResult(checkobjectresultbean);
		
		MPC_CheckLogBean checklogbean = new MPC_CheckLogBean();
		checklogbean.setDestinationCode(destinationBean.getDestinationCode());
		checklogbean.setDestinationName(destinationBean.getDestinationName());
		checklogbean.setCheckFormId(checkTypeItemBean.getCheckFormId());
		checklogbean.setCheckTypeCode(checkTypeItemBean.getCheckTypeCode());
		checklogbean.setCheckTypeName(checkTypeItemBean.getCheckTypeName());
		checklogbean.setCheckStepCode(checkObjectBean.getCheckStepCode());
		checklogbean.setCheckStepName(checkObjectBean.getCheckStepName());
		checklogbean.setParentObjPath(checkObjectBean.getParentObjPath());
		checklogbean.setIndexCode(checkObjectBean.getIndexCode());
		checklogbean.setObjPath(checkObjectBean.getObjPath());
		checklogbean.setObjCode(checkObjectBean.getObjCode());
		checklogbean.setObjName(checkObjectBean.getObjName());
		checklogbean.setPos_status("B");
		checklogbean.setRowversion(OFUtils.getCurrentDateTime());
		checklogbean.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		// The log is deleted instead of saved when no counted item has a result, so discarding all
		// answers also removes the object's log entry.
		if (isCheckItemAllEmpty()) {
			MP_CheckLogService.deleteCheckLog(checklogbean);
		} else {
			MP_CheckLogService.saveCheckLog(checklogbean);
		}
	}
	
	/**
	 * Returns false as soon as a row with a non-empty optional flag has a non-empty result. Rows
	 * whose optional flag is null or empty are not counted, and an empty or null list gives true.
	 * For example, a single row with optional "M" and result "5" gives false.
	 */
	private boolean isCheckItemAllEmpty() {
		boolean result = true;
		if (menulist != null && menulist.size() > 0) {
			for (int i=0; i<menulist.size(); ++i) {
				if (menulist.get(i).getOptional() != null && 
						!menulist.get(i).getOptional().equals("")) {
					if (menulist.get(i).getResult() != null && 
							!menulist.get(i).getResult().equals("")) {
						result = false;
						break;
					}
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Finds the first row whose optional flag equals "M" and whose result is null or empty,
	 * returning null when there is none or the list is empty. Every exit path uses this to decide
	 * whether to warn before leaving.
	 */
	private MPC_CheckItemBean getEmptyCheckItemResult() {
		MPC_CheckItemBean emptycheckitembean = null;
		if (menulist != null && menulist.size() > 0) {
			for (int i=0; i<menulist.size(); ++i) {
				if (menulist.get(i).getOptional() != null && 
						!menulist.get(i).getOptional().equals("")) {
					if (menulist.get(i).getOptional().equals("M")) {
						if (menulist.get(i).getResult() == null || 
								menulist.get(i).getResult().equals("")) {
							emptycheckitembean = menulist.get(i);
							break;
						}
					}
				}
			}
			return emptycheckitembean;
		}
		return emptycheckitembean;
	}
	
	/**
	 * Resets every row to an empty result and status "N". Picture and signature results are
	 * treated as file paths, so the file is deleted if present and its upload history entry is
	 * removed first.
	 */
	private void clearCheckItemResult() {
		if (menulist != null && menulist.size() > 0) {
			for (int i=0; i<menulist.size(); ++i) {
				if (menulist.get(i).getResult() != null && !menulist.get(i).getResult().equals("")) {
					if (menulist.get(i).getItemType().equalsIgnoreCase("picture") || 
							menulist.get(i).getItemType().equalsIgnoreCase("signature")) {
						File file = new File(menulist.get(i).getResult()+"");
						if (file.exists()) {
							file.delete();
						}
						FileService.deleteFileUploadHistory(menulist.get(i).getResult());
					}
				}
				menulist.get(i).setResult("");
				menulist.get(i).setStatus("N");
			}
		}
	}
	
	/**
	 * Saves before finishing, so the caller sees stored results; a non-null intent passes the
	 * "parentindex" extra to the caller.
	 */
	private void backEvent(Intent intent) {
		saveCheckItemsResult();
		if (intent != null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	/**
	 * The message template's "XXX" is replaced with the missing item's name. The positive button,
	 * labelled cancel, only closes the dialog and keeps the user here. Discard clears all rows and
	 * then leaves through backEvent, which saves the cleared items and, since they are all empty,
	 * deletes the check log.
	 */
	private void showCheckItemResultEmptyDiag(MPC_CheckItemBean checkitembean, final Intent intent) {
		String errormsg = getString(R.string.mpc_checkitem_empty_msg);
		new AlertDialog.Builder(MP_CheckItemListActivity.this)
		.setTitle(getString(R.string.simpledialog_title))
		.setMessage(errormsg.replace("XXX", checkitembean.getItemName()))
		.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.mpc_button_discard), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clearCheckItemResult();
				backEvent(intent);
			}
		}).show();
	}

	/**
	 * Acts only for the title bar back button; it leaves through the same mandatory-item check as
	 * the back key.
	 */
	public void backClick(View v) {
		if (v.getId() == R.id.customer_title_back_btn) {
			MPC_CheckItemBean emptycheckitembean = getEmptyCheckItemResult();
			if (emptycheckitembean != null) {
				showCheckItemResultEmptyDiag(emptycheckitembean, null);
			} else {
				backEvent(null);
			}
		}
	}
	
	/**
	 * The right title button is hidden in onCreate, so this is reached only if it is made visible.
	 */
	public void rightClick(View v) {
		if (v.getId() == R.id.customer_title_rightbutton) {
            sendDownloadCheckObjectForm();
		}
	}

    /**
     * Copies the result of the returned item into the row with the same item code. Status becomes
     * "Y" only for a non-empty result. An empty returned result clears the row's value but leaves
     * its status as it was.
     */
    private void refreshCheckItem(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            MPC_CheckItemBean checkitembean = (MPC_CheckItemBean) extras.getSerializable("checkitem");
            if (checkitembean != null) {
                for (int i=0; i<menulist.size(); ++i) {
                    if (menulist.get(i).getItemCode().equals(checkitembean.getItemCode())) {
                        menulist.get(i).setResult(checkitembean.getResult());
                        if (menulist.get(i).getResult() != null && !menulist.get(i).getResult().equals("")) {
                            menulist.get(i).setStatus("Y");
                        }
                        break;
                    }
                }
            }
        }
    }

	/**
	 * Prev works only when parentIndex is above 0 and returns parentIndex-1. Next returns
	 * parentIndex+1 unless this is the last sibling, where it leaves like back with no index. For
	 * example, parentIndex 4 of parentTotal 5 makes next finish with no "parentindex" extra. Each
	 * path goes through the mandatory-item check first.
	 */
	public void buttonOnClick(View v) {
        if(v.getId() == R.id.mpc_prev_button) {
			if (parentIndex > 0) {
				Intent data = new Intent();
				data.putExtra("parentindex", parentIndex-1);
				MPC_CheckItemBean emptycheckitembean = getEmptyCheckItemResult();
				if (emptycheckitembean != null) {
					showCheckItemResultEmptyDiag(emptycheckitembean, data);
				} else {
					backEvent(data);
				}
			}
        } else if (v.getId() == R.id.mpc_next_button) {
        	if (parentIndex < parentTotal-1) {
				Intent data = new Intent();
				data.putExtra("parentindex", parentIndex+1);
				MPC_CheckItemBean emptycheckitembean = getEmptyCheckItemResult();
				if (emptycheckitembean != null) {
					showCheckItemResultEmptyDiag(emptycheckitembean, data);
				} else {
					backEvent(data);
				}
        	} else {
        		MPC_CheckItemBean emptycheckitembean = getEmptyCheckItemResult();
				if (emptycheckitembean != null) {
					showCheckItemResultEmptyDiag(emptycheckitembean, null);
				} else {
					backEvent(null);
				}
        	}
        } 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the default finish cannot skip the
		// mandatory check and the save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MPC_CheckItemBean emptycheckitembean = getEmptyCheckItemResult();
			if (emptycheckitembean != null) {
				showCheckItemResultEmptyDiag(emptycheckitembean, null);
			} else {
				backEvent(null);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is tested before the request code, so from any child screen it saves,
		// passes the same code and data up to this screen's caller and finishes.
		if (resultCode == 999) {
			saveCheckItemsResult();
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 66) {
			// A reply without data, such as one from a cancelled entry screen, leaves the rows
			// unchanged.
			if (data != null) {
				refreshCheckItem(data);
				listadapter.notifyDataSetChanged();
				smartPrev();
			}
		} else if (requestCode == 69) {
			// Only a successful scan is stored; any other result code leaves the barcode row as it
			// was.
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				data.getByteArrayExtra("SCAN_RESULT_BYTES");
		        int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
		        Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
		        data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				
		        // The scanned text becomes the result of the row saved in barcodeindex when the
		        // scan was started.
		        menulist.get(barcodeindex).setResult(contents);
				menulist.get(barcodeindex).setStatus("Y");
				listadapter.notifyDataSetChanged();
			}
		}
	}

}
