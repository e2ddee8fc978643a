/*
 * Shows the check objects of one check step at a destination as a list that the user can search by
 * name or filter by code. Objects are built once into a cache and each search or filter takes a
 * fresh subset from it. When every shown object has exactly one Y/N check item, the list is merged
 * and those answers are edited in place, then saved with log rows before any search, filter or
 * return. Otherwise tapping a row opens its item list for a result, and the returned index drives
 * previous/next moves between sibling objects. A result code of 999 from a child is passed
 * straight up to the caller.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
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

import com.drasania.adapter.MPC_CheckObjectListAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckLogBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectFilterBean;
import com.drasania.model.MPC_CheckObjectFilterDefineBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MP_CheckLogService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.service.MP_CheckObjectService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckObjectFilterHelper;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MP_CheckObjectListActivity extends Activity {

	private TextView title;
	private Button rightBtn;
	private TextView outletName;
	private ListView listview;
	private EditText search_edittext;
	private ImageView search_image;
	private ImageView filter_image;

	private VP_DestinationBean destinationBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;

	private MPC_CheckObjectListAdapter listadapter;

	/**
	 * Current view of the objects: the full cache, or the subset left by the last search or
	 * filter. The adapter and the position-based handlers all index into this list.
	 */
	private ArrayList<MPC_CheckObjectBean> menulist;

	private String parentObjPath;
	private String indexcode;
	/**
	 * Position of this screen among its siblings in the calling list, zero based, with parentTotal
	 * as their count. Both come from the extras and are 0 when absent.
	 */
	private int parentIndex;
	private int parentTotal;

	private Button prevandnextCenter;
	private LinearLayout prevandnextLayout;

	private String mergeMode = "1"; // 1=Y/N模式
	private boolean needMerge = false;
	private boolean needSearch = false;
	/**
	 * Every object for the step, with filter and check item beans attached, built on the first
	 * getMenuList call and reused after that.
	 */
	private ArrayList<MPC_CheckObjectBean> alllist;

	/**
	 * Filter definitions read from the first object's filter heads. They are null when the list is
	 * empty, and then the filter icon is hidden.
	 */
	private MPC_CheckObjectFilterDefineBean[] filterHeadBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_checkobjectlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);

		// 去掉右边的Refresh按纽
		rightBtn.setVisibility(View.GONE);
		search_edittext = (EditText) findViewById(R.id.search_editText);

		search_image = ((ImageView) findViewById(R.id.search_imageView));
		filter_image = ((ImageView) findViewById(R.id.filter_imageView));
		// Any editor action, such as the keyboard's done key, saves merged answers first so
		// nothing is lost when the search rebuilds the list. Returning true consumes the action.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				search_edittext.clearFocus();
				hideSIP(search_edittext);
				saveCheckItemsResult();
				searchEvent();

				return true;
			}
		});

		LinearLayout searchLayout = ((LinearLayout) findViewById(R.id.search_layout));
		// The search bar is shown only when the configuration value is exactly "1".
		if (MPCConfig.searchObject.equals("1"))
			searchLayout.setVisibility(View.VISIBLE);
		else
			searchLayout.setVisibility(View.GONE);

		outletName = (TextView) findViewById(R.id.vp_outletname_textview);
		Intent i_get = getIntent();
		Bundle bundle = i_get.getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean) bundle
					.getSerializable("destination");
			checkTypeItemBean = (MPC_CheckTypeItemBean) bundle
					.getSerializable("checktype");
			checkStepItemBean = (MPC_CheckStepItemBean) bundle
					.getSerializable("checkstep");
			// This call needs a destination extra whenever a bundle is present.
			outletName.setText(destinationBean.getDestinationName());

			parentObjPath = bundle.getString("parentobjpath");
			indexcode = bundle.getString("indexcode");

			if (checkStepItemBean != null) {
				// A step named "N.A." has no title of its own, so the check type name is shown in
				// its place.
				if ((checkStepItemBean.getCheckStepName() != null)
						&& (checkStepItemBean.getCheckStepName()
								.equals("N.A."))) {
					title.setText(checkTypeItemBean.getCheckTypeName());
				} else {
					title.setText(checkStepItemBean.getCheckStepName());
				}
			}

			parentIndex = bundle.getInt("parentindex");
			parentTotal = bundle.getInt("parenttotal");
		}

		listview = (ListView) findViewById(R.id.mpc_checkobject_listview);

		// A null key returns the whole cache, and the order of the next calls matters:
		// checkNeedMerge must set needMerge before the status update and the adapter choice read
		// it.
		menulist = getMenuList(null);

		checkNeedMerge();
		updateVisitedStatus();

		initFilterHeadBeans();
		initAndSetAdapter();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				itemClick(arg2);
			}
		});

		if (menulist != null && menulist.size() > 0) {
			prevandnextLayout = (LinearLayout) findViewById(R.id.mpc_prevandnext_Layout);
			if (parentTotal > 1) {
				prevandnextCenter = (Button) findViewById(R.id.mpc_center_button);
				// Shows a one-based position, so parentIndex 2 with parentTotal 5 reads "3/5".
				prevandnextCenter.setText("" + (parentIndex + 1) + "/"
						+ parentTotal);
				prevandnextLayout.setVisibility(View.GONE);
			}
		}

		// A single non-merged object is opened at once, which skips a one-row list.
		smartNext();
	}

	private void hideSIP(EditText editText) // 作用是当试图切换时，把输入法关闭
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * A new adapter is built on each call. In merged mode the rows use the switch layout so the
	 * Y/N answer can be set in the list itself.
	 */
	private void initAndSetAdapter() {
		if (menulist != null) {
			if (needMerge)
				listadapter = new MPC_CheckObjectListAdapter(this,
						R.layout.mpc_checkitemlistitem_switch, menulist);
			else
				listadapter = new MPC_CheckObjectListAdapter(this,
						R.layout.mpc_checkobjectlistitem, menulist);
			listview.setAdapter(listadapter);
		}
	}

	private void initFilterHeadBeans() {

		if (menulist != null && menulist.size() > 0)
			filterHeadBeans = CheckObjectFilterHelper
					.getCheckObjectFilterDefineBeans(menulist.get(0)
							.getObjFilterHeads());
		else
			filterHeadBeans = null;

		if (filterHeadBeans == null) {
			filter_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Merging applies only when every object in menulist has exactly one check item and its type
	 * is Y/N ignoring case. For example, three objects with one Y/N item each give i == 3, which
	 * equals the size, so the list merges. A single object with two items leaves needMerge as it
	 * was. Any exception is logged and the rest of the step is skipped.
	 */
	private void checkNeedMerge() {

		try {
			// 判断是否是Y/N模式
			if (mergeMode.equals("1")) {
				if (menulist != null && menulist.size() > 0) {
					int i = 0;
					// 初始默认是不需要合并的
					boolean isYN = false;
					// 获取它子检查项并检查，它必须只有一个项而且还要是Y/N类型
					for (int j = 0; j < menulist.size(); j++) {
						MPC_CheckItemBean[] checkitembeans = menulist.get(j)
								.getCheckItemBeans();
						if (checkitembeans != null && checkitembeans.length == 1) {
							if (checkitembeans[0].getItemType()
									.equalsIgnoreCase("Y/N")) {
								i++;
							}
						}
					}
					if (i == menulist.size())
						isYN = true;

					if (isYN)
						needMerge = true;
					if (needMerge) {
						// Y/N类型的子检查项没有结果时，有默认值用默认值，否则算成"N"

						for (int ii = 0; ii < menulist.size(); ii++) {

							MPC_CheckItemBean[] beans = menulist.get(ii)
									.getCheckItemBeans();
							if (beans != null && beans.length > 0) {
								for (int jj = 0; jj < beans.length; jj++) {
									if (beans[jj] != null) {
										//获取子选项
										beans[jj]
												.setItemOptionBeans(CheckItemHelper
														.getSubOptionBeans(beans[jj]
																.getItemOptions()));

										// 检查默认值
										if (beans[jj].getItemType().equals(
												"Y/N")) {
											if (beans[jj].getResult() == null
													|| beans[jj].getResult()
															.equals("")) {
												// An empty answer becomes "N" first and then takes
												// the default value when that value is not empty. So
												// null with default "Y" gives "Y", while "" with
												// default "" gives "N".
												beans[jj].setResult("N");

												if (beans[jj].getDefaultValue() != null
														&& beans[jj]
																.getDefaultValue()
																.equals("") == false)
													beans[jj]
															.setResult(beans[jj]
																	.getDefaultValue());
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				needMerge = false;
			}
		} catch (Exception e) {
			Log.d("MPC_CheckObjectListActivity", "checkNeedMerge");
		}
	}

	private void smartNext() {
		if (!needMerge) {
			if ((menulist != null) && (menulist.size() > 0)) {
				if (menulist.size() == 1) {
					itemClick(0);
				}
			}
		}
	}

	/**
	 * Mirrors smartNext: when the list holds only one object, it was opened at once, so coming
	 * back from it also leaves this screen instead of showing a one-row list.
	 */
	private void smartPrev() {
		if (!needMerge) {
			if ((menulist != null) && (menulist.size() > 0)) {
				if (menulist.size() == 1) {
					backEvent(null);
				}
			}
		}
	}

	// 按名称关键字筛选，关键字为空时返回全部
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey) {
		ArrayList<MPC_CheckObjectBean> list = null;

		if (alllist == null) {
			alllist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(
					checkTypeItemBean, checkStepItemBean);

			for (int i = 0; i < alllist.size(); i++) {
				alllist.get(i).setFilterBeans(
						CheckObjectFilterHelper
								.getCheckObjectFilterBeans(alllist.get(i)
										.getFilters()));
				alllist.get(i).setCheckItemBeans(
						CheckItemHelper.getCheckItemBeans(alllist.get(i)
								.getCheckItemList()));
			}
		}
		// 根据筛选条件获取列表
		list = new ArrayList<MPC_CheckObjectBean>();
		for (int i = 0; i < alllist.size(); i++) {
			if ((searchKey != null) && (!searchKey.equals(""))) {
				if (alllist.get(i).getObjName().indexOf(searchKey) != -1)
					list.add(alllist.get(i));
			} else
				list.add(alllist.get(i));
		}
		return list;
	}

	/**
	 * Keeps an object unless a filter at the same position has the same code and a non-null wanted
	 * value that differs from the object's value. A null wanted value means "all". Objects with no
	 * filter beans always match, and the comparison stops at the shorter of the two arrays.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey,
			MPC_CheckObjectFilterDefineBean[] filterHeadBeans) {
		ArrayList<MPC_CheckObjectBean> list = null;

		if (alllist == null) {
			alllist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(
					checkTypeItemBean, checkStepItemBean);
			for (int i = 0; i < alllist.size(); i++) {
				alllist.get(i).setFilterBeans(
						CheckObjectFilterHelper
								.getCheckObjectFilterBeans(alllist.get(i)
										.getFilters()));
				alllist.get(i).setCheckItemBeans(
						CheckItemHelper.getCheckItemBeans(alllist.get(i)
								.getCheckItemList()));
			}
		}
		// 根据筛选条件获取列表
		list = new ArrayList<MPC_CheckObjectBean>();
		for (int i = 0; i < alllist.size(); i++) {
			boolean match = true;
			MPC_CheckObjectFilterBean[] filterBeans = alllist.get(i)
					.getFilterBeans();
			// Filters are compared by position, so both arrays must list their codes in the same
			// order for a code match to happen.
			for (int j = 0; filterBeans != null && j < filterHeadBeans.length && j < filterBeans.length; j++) {
				if (filterBeans[j].getFilterCode().equals(
						filterHeadBeans[j].getFilterCode())) {
					// 如果条件是空的，就是全部，全部返回真
					if (filterHeadBeans[j].getFilterResult() != null) {
						if (!filterHeadBeans[j].getFilterResult().equals(
								filterBeans[j].getFilterValue())) {
							match = false;
							break;
						}
					}
				}
			}
			if (match)
				list.add(alllist.get(i));
		}

		return list;
	}

	/**
	 * Resets every shown object to "N" and marks it "Y" when its path appears among the objects
	 * the service reports for this destination, step, parent path and index code. In merged mode
	 * the stored answers are then loaded as well.
	 */
	private void updateVisitedStatus() {
		ArrayList<MPC_CheckObjectBean> checkObjectBeanStatus = MP_CheckObjectService
				.getCheckObjectStausList(destinationBean, checkTypeItemBean,
						checkStepItemBean, parentObjPath, indexcode);
		for (int i = 0; i < menulist.size(); i++) {
			menulist.get(i).setStatus("N");
			if ((checkObjectBeanStatus != null)
					&& (checkObjectBeanStatus.size() > 0)) {
				for (int j = 0; j < checkObjectBeanStatus.size(); j++) {
					if (menulist.get(i).getObjPath()
							.equals(checkObjectBeanStatus.get(j).getObjPath())) {
						menulist.get(i).setStatus("Y");
						break;
					}
				}
			}
		}
		if (needMerge) {
			updateCheckItemStatus();
		}
	}

	/**
	 * Reads stored results within the destination's start and end dates and copies the first
	 * item's non-empty result into the object's only check item, marking it "Y". The first
	 * matching record with a non-empty result wins. A failure is only logged.
	 */
	private void updateCheckItemStatus() {


		try {

			ArrayList<MPC_CheckObjectResultBean> his = MP_CheckObjectResultService
					.getCheckObjectResults(menulist,
							destinationBean.getVpStartDate(),
							destinationBean.getVpEndDate());

			if (his != null && his.size() > 0) {
				for (int i = 0; i < menulist.size(); i++) {
					for (int j = 0; j < his.size(); j++) {
						if (menulist.get(i).getObjPath()
								.equals(his.get(j).getObjPath())) {
							MPC_CheckItemResultBean[] hisitems = CheckItemHelper
									.getCheckItemResultBeans(his.get(j)
											.getCheckItemList());

							// Only index 0 is read, because merged mode guarantees each object has
							// exactly one Y/N item.
							if (hisitems[0].getItemResult() != null
									&& !hisitems[0].getItemResult().equals("")) {
								menulist.get(i).getCheckItemBeans()[0].setResult(hisitems[0].getItemResult());
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}

				}
			}
		} catch (Exception e) {
			Log.d("MPC_CheckObjectListActivity", "updateCheckItemStatus");
		}

	}

	/**
	 * Only non-merged lists open the item list. The index and the list size are sent so the child
	 * can report which sibling to open next, and its result comes back to onActivityResult under
	 * request code 65.
	 */
	private void itemClick(int index) {
		if (!needMerge) {
			Intent i = new Intent(this, MP_CheckItemListActivity.class);
			i.putExtra("destination", destinationBean);
			i.putExtra("checktype", checkTypeItemBean);
			i.putExtra("checkstep", checkStepItemBean);
			i.putExtra("checkobject", menulist.get(index));
			i.putExtra("parentindex", index);
			i.putExtra("parenttotal", menulist.size());
			startActivityForResult(i, 65);
		}
	}

	/**
	 * Runs only in merged mode. It writes one result row per shown object with status "B" and the
	 * current time as row version, then one matching log row per object. Only the filtered subset
	 * in menulist is saved, so it must run before menulist is replaced.
	 */
	private void saveCheckItemsResult() {
		if (!needMerge)
			return;

		// 保存检查结果
		if (menulist != null && menulist.size() > 0) {
			ArrayList<MPC_CheckObjectResultBean> results = new ArrayList<MPC_CheckObjectResultBean>();

			for (int m = 0; m < menulist.size(); m++) {

				MPC_CheckObjectResultBean bean = new MPC_CheckObjectResultBean();
				bean.setDestinationCode(destinationBean.getDestinationCode());
				bean.setDestinationName(destinationBean.getDestinationName());
				bean.setVpStartDate(destinationBean.getVpStartDate());
				bean.setVpEndDate(destinationBean.getVpEndDate());

				bean.setCheckFormId(checkTypeItemBean.getCheckFormId());

				bean.setIndexCode(menulist.get(m).getIndexCode());
				bean.setObjPath(menulist.get(m).getObjPath());
				bean.setObjCode(menulist.get(m).getObjCode());
				bean.setObjName(menulist.get(m).getObjName());
				bean.setCheckItemList(CheckItemHelper
						.genCheckItemsResult(menulist.get(m)
								.getCheckItemBeans()));

				bean.setPos_status("B");
				bean.setRowversion(OFUtils.getCurrentDateTime());
				bean.setDestinationId(destinationBean.getDestinationId());
				bean.setCheckFormRowversion(checkTypeItemBean
						.getCheckFormRowversion());

				results.add(bean);
			}
			MP_CheckObjectResultService.saveCheckObjectResults(results);

			// add all log
			ArrayList<MPC_CheckLogBean> logs = new ArrayList<MPC_CheckLogBean>();
			for (int m = 0; m < menulist.size(); m++) {

				MPC_CheckLogBean log = new MPC_CheckLogBean();
				log.setDestinationCode(destinationBean.getDestinationCode());
				log.setDestinationName(destinationBean.getDestinationName());

				log.setCheckFormId(checkTypeItemBean.getCheckFormId());

				log.setCheckTypeCode(checkTypeItemBean.getCheckTypeCode());
				log.setCheckTypeName(checkTypeItemBean.getCheckTypeName());

				log.setCheckStepCode(menulist.get(m).getCheckStepCode());
				log.setCheckStepName(menulist.get(m).getCheckStepName());

				log.setParentObjPath(menulist.get(m).getParentObjPath());
				log.setIndexCode(menulist.get(m).getIndexCode());

				log.setObjPath(menulist.get(m).getObjPath());
				log.setObjCode(menulist.get(m).getObjCode());
				log.setObjName(menulist.get(m).getObjName());

				log.setPos_status("B");
				log.setRowversion(OFUtils.getCurrentDateTime());
				log.setCheckFormRowversion(checkTypeItemBean
						.getCheckFormRowversion());

				logs.add(log);
			}

			MP_CheckLogService.saveCheckLogs(logs);
		}
	}

	/**
	 * Merged answers are saved before finishing. An intent is passed when it carries the sibling
	 * index the caller should open next.
	 */
	private void backEvent(Intent intent) {
		saveCheckItemsResult();

		if (intent != null)
			setResult(Activity.RESULT_OK, intent);
		else
			setResult(Activity.RESULT_OK);
		finish();
	}

	public void backClick(View target) {
		int id = target.getId();
		if (id == R.id.customer_title_back_btn) {
			// 先保存当前Grid再返回上一页
			backEvent(null);
		}
	}

	public void rightClick(View target) {
		int id = target.getId();
		if (id == R.id.customer_title_rightbutton) {
			// 右侧按钮暂无操作
		}
	}

	private void searchEvent() {
		menulist = getMenuList(search_edittext.getEditableText().toString());
		checkNeedMerge();
		updateVisitedStatus();
		initAndSetAdapter();
	}

	private void filterEvent(MPC_CheckObjectFilterDefineBean[] filterHeadBeans) {
		menulist = getMenuList(null, filterHeadBeans);
		checkNeedMerge();
		updateVisitedStatus();
		initAndSetAdapter();
	}

	public void searchClick(View target) {
		int id = target.getId();
		if (id == R.id.search_imageView) {
			search_edittext.clearFocus();
			hideSIP(search_edittext);
			saveCheckItemsResult();
			searchEvent();
		} else if (id == R.id.filter_imageView) {
			// 跳转页前保存当前页所有项的值
			saveCheckItemsResult();

			Intent i = new Intent(this, MPC_CheckObjectListFilterActivity.class);
			i.putExtra("title", title.getText().toString());
			i.putExtra("filters", filterHeadBeans);
			startActivityForResult(i, 70);
		}
	}

	/**
	 * Previous does nothing on the first sibling. Next on the last sibling returns without an
	 * index, so the caller opens nothing else.
	 */
	public void buttonOnClick(View target) {
		int id = target.getId();
		if (id == R.id.mpc_prev_button) {
			if (parentIndex > 0) {
				Intent i = new Intent();
				i.putExtra("parentindex", parentIndex - 1);
				backEvent(i);
			}
		} else if (id == R.id.mpc_next_button) {
			if (parentIndex < parentTotal - 1) {
				Intent i = new Intent();
				i.putExtra("parentindex", parentIndex + 1);
				backEvent(i);
			} else
				backEvent(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Key code 4 is the Android back key. It goes through backEvent so merged answers are
		// saved.
		if (keyCode == 4) {// 返回键监听，当后退键按下时，执行该方法
			backEvent(null);
			bool = true;
		} else
			bool = super.onKeyDown(keyCode, event);
		return bool;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 999 from any child is passed on to this screen's caller and the screen closes, so the
		// code unwinds the whole chain of screens.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 70) {
			if (data != null) {
				// The array comes back as Parcelable[], so each element is cast one by one into
				// the typed array.
				Parcelable[] filters = data.getExtras().getParcelableArray(
						"filters");
				if (filters != null) {
					MPC_CheckObjectFilterDefineBean[] fhBeans = new MPC_CheckObjectFilterDefineBean[filters.length];
					for (int i = 0; i < filters.length; i++) {
						fhBeans[i] = (MPC_CheckObjectFilterDefineBean) filters[i];
					}
					// 有查询过滤，把查询条件赋空
					search_edittext.setText(null);
					filterEvent(fhBeans);
				}
			}
		} else {
			// After returning from an object's item list, the visited marks are recomputed and the
			// rows are redrawn in place.
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();

			smartPrev();

			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The child set this when its previous or next button was used. A missing key
					// would read as 0, but a missing bundle skips the reopen.
					int mindex = bundle.getInt("parentindex");
					itemClick(mindex);
				}
			}
		}
	}

}
