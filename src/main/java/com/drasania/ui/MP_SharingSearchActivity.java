/*
 * Searches shared courses and documents by keyword, lists the hits, and opens a tapped item either
 * directly or after a paid-content check. Each network call is an HttpEngine submitted to
 * HttpTaskPool whose reply reaches one of five Handlers on the main thread: what 1 carries the
 * response bytes under "resp", and what 2 is shown as a connection failure. The handlers share
 * waitBar, which is shown before each request and dismissed by the replies. selectCategory and
 * selectIndex are set by a tap and read again once the credit or account reply arrives.
 * downloadCategory holds the row being downloaded, and a new download can start only while it is
 * null.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallemex.providers.DownloadManager;
import com.drasania.adpter.MP_SharingCategoryAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPSharing_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.Credit_Request;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.Credit_Response;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.CategoryModel;
import com.drasania.model.ContentOrderStatus;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.DocumentModel;
import com.drasania.model.FileDownloadModel;
import com.drasania.model.MPPAccountInfo;
import com.drasania.model.MyCreditRespModel;
import com.drasania.mplcore.R;
import com.drasania.utils.DownloadManageUtils;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.drasania.viewbadger.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MP_SharingSearchActivity extends Activity {
	private ClearEditText key_txt;
	private ListView search_result_listview;
	private TextView search_result_msg;
	private MP_SharingCategoryAdapter adapter;
	private ArrayList<CategoryModel> courseList;
	/**
	 * Set once in onCreate and sent with every search: "Document" for the three presentation
	 * tenant codes, otherwise the empty string.
	 */
	private String searchType;
	/**
	 * Replaced by each showWaitBar call, so the handlers dismiss the most recently shown dialog.
	 */
	private Dialog waitBar;
	private String onlyShowDesc;
	private String noLimitQuiz;
	/**
	 * Non-null while a download request is outstanding; clickButton starts a new one only when
	 * this is null, and the download paths set it back to null when they finish or fail.
	 */
	private CategoryModel downloadCategory;
	private DownloadManageUtils mDownloadManageUtils;
	private DownloadManager mDownloadManager;
	/**
	 * The row being opened or downloaded; isChargeContent, openChildNode and the credit dialogs
	 * all read it rather than taking a parameter.
	 */
	private CategoryModel selectCategory;
	/**
	 * List position of selectCategory, kept so openChildNode can build the same two-digit index
	 * after the asynchronous credit or account check.
	 */
	private int selectIndex;
	@SuppressLint("HandlerLeak")
	private Handler searchCategoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				// The list is replaced before the status is checked, so a failed reply still
				// leaves courseList holding whatever the parser returned.
				courseList = MPL_Response
						.parseSearchCourseResponseFromJson(msg.getData()
								.getByteArray("resp"));
				// When the timeout/lockout handling takes over, the method returns early and the
				// list is not redrawn.
				if (MPL_Response.handleTimeoutandLockout(
						MP_SharingSearchActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				} else {
					// Status "0" is success and needs no toast; any other status shows the server
					// message, or the generic communication_failed text when that message is
					// empty.
					if (HttpMsg.response_st != null
							&& HttpMsg.response_st.equals("0")) {
					} else {
						if (HttpMsg.response_msg == null
								|| "".equals(HttpMsg.response_msg)) {
							MyToast.makeText(MP_SharingSearchActivity.this,
									R.string.communication_failed,
									Toast.LENGTH_LONG).show();
						} else {
							MyToast.makeText(MP_SharingSearchActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MP_SharingSearchActivity.this,
						getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}
			refreshActivity();
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mycredithandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MyCreditRespModel myCreditModel = Credit_Response
						.parseGetMyCreditFromJson(msg.getData().getByteArray(
								"resp"));
				if (myCreditModel == null) {
					waitBar.dismiss();
					MyToast.makeText(MP_SharingSearchActivity.this,
							R.string.msg_connect_failed, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (Credit_Response.handleTimeoutandLockout(
							MP_SharingSearchActivity.this,
							myCreditModel.getSt(), myCreditModel.getMsg())) {
						waitBar.dismiss();
					} else {
						waitBar.dismiss();
						if ("0".equals(myCreditModel.getSt())) {
							// Equal credit is enough. For example, a balance of 10 against a cost
							// of 10 opens the confirm dialog, while a balance of 9 shows the
							// recharge prompt.
							if (myCreditModel.getCredit() >= selectCategory.getCredit()) {
								showCreditChargeDialog();
							} else {
								showCreditReChargeDialog(getString(R.string.creditrecharge_msg));
							}
						} else {
							MyToast.makeText(MP_SharingSearchActivity.this,
									myCreditModel.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MP_SharingSearchActivity.this,
						R.string.msg_connect_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler myaccounthandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MPPAccountInfo myAccountModel = MPL_Response
						.parseMPPGetAccountInfoResponseFromJson(msg.getData()
								.getByteArray("resp"));
				// An unparsable reply shows both the connection toast and the purchase dialog.
				if (myAccountModel == null) {
					waitBar.dismiss();
					MyToast.makeText(MP_SharingSearchActivity.this,
							R.string.msg_connect_failed, Toast.LENGTH_SHORT)
							.show();
					showAccountChargeDialog();
				} else {
					// Unlike the status check below, the timeout check reads the shared HttpMsg
					// fields rather than the parsed model.
					if (MPL_Response.handleTimeoutandLockout(
							MP_SharingSearchActivity.this,
							HttpMsg.response_st, HttpMsg.response_msg)) {
						waitBar.dismiss();
					} else {
						waitBar.dismiss();
						if ("0".equals(myAccountModel.getSt())) {
							if (myAccountModel.getStatus().equals("1")) {
								openChildNode();
							} else {
								showAccountChargeDialog();
							}
						} else {
							MyToast.makeText(MP_SharingSearchActivity.this,
									myAccountModel.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MP_SharingSearchActivity.this,
						R.string.msg_connect_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				receiveCourseData(msg);
			} else if (msg.what == 2) {
				if (waitBar != null) {
					waitBar.dismiss();
				}
				MP_SharingSearchActivity.this.downloadCategory = null;
				MyToast.makeText(
						MP_SharingSearchActivity.this,
						MP_SharingSearchActivity.this
								.getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}
		}

	};
	@SuppressLint("HandlerLeak")
	private Handler downloadDocumentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The leaf node id is passed so the parser can tie the documents to this category.
				// The documents are then read back by that same id below.
				MPL_Response
						.parseMPSharingDdownloadDocumentByIdResponseFromJson(
								msg.getData().getByteArray("resp"),
								downloadCategory.getLeafNodeId());
				if (MPL_Response.handleTimeoutandLockout(
						MP_SharingSearchActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				} else {
					if (HttpMsg.response_st != null
							&& HttpMsg.response_st.equals("0")) {
						List<DocumentModel> docList = MPSharing_SQLiteService
								.getMPSharingDocumentByCategoryId(downloadCategory
										.getLeafNodeId());
						if (docList != null && docList.size() > 0) {
							List<DocumentModel> unExitsList = mDownloadManageUtils
									.checkDocumentIsRunning(docList);
							// An empty result from checkDocumentIsRunning means there is nothing
							// new to queue, so the user gets the msg_exists_download_list toast
							// instead.
							if (unExitsList != null && unExitsList.size() > 0) {
								submitDocDownloadData(unExitsList);
							} else {
								if (waitBar != null) {
									waitBar.dismiss();
								}
								MyToast.makeText(
										MP_SharingSearchActivity.this,
										R.string.msg_exists_download_list,
										Toast.LENGTH_SHORT).show();
							}
						} else if (waitBar != null) {
							waitBar.dismiss();
						}
						// Cleared here on both the queued and the nothing-to-queue paths, which
						// allows the next download tap to start.
						downloadCategory = null;
					} else {
						downloadCategory = null;
						if (HttpMsg.response_msg == null
								|| "".equals(HttpMsg.response_msg)) {
							if (waitBar != null) {
								waitBar.dismiss();
							}
							MyToast.makeText(MP_SharingSearchActivity.this,
									R.string.communication_failed,
									Toast.LENGTH_LONG).show();
						} else {
							if (waitBar != null) {
								waitBar.dismiss();
							}
							MyToast.makeText(MP_SharingSearchActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			} else if (msg.what == 2) {
				if (waitBar != null) {
					waitBar.dismiss();
				}
				downloadCategory = null;
				MyToast.makeText(
						MP_SharingSearchActivity.this,
						MP_SharingSearchActivity.this
								.getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mpsharingsearch);
		this.mDownloadManager = (DownloadManager) BaseApplication.instance
				.getDownloadManager();
		this.mDownloadManageUtils = new DownloadManageUtils(this,
				mDownloadManager);
		String appType = BaseApplication.instance
				.getMetaDataValueFromAppByKey("TENANT_CODE");
		if (appType.equals("presentation")
				|| appType.equals("presentation_uat")
				|| appType.equals("presentation_cn")) {
			this.searchType = "Document";
		} else {
			this.searchType = "";
		}
		courseList = new ArrayList<CategoryModel>();
		key_txt = (ClearEditText) findViewById(R.id.key_txt);
		search_result_listview = (ListView) findViewById(R.id.search_result_listview);
		search_result_msg = (TextView) findViewById(R.id.search_result_msg);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// onlyshowdesc and nolimitquiz are kept only so they can be passed on to the course
			// learn screen; the document screen does not receive them.
			this.onlyShowDesc = bundle.getString("onlyshowdesc");
			this.noLimitQuiz = bundle.getString("nolimitquiz");
			String key = bundle.getString("key");
			// A "key" extra fills the search box and starts a search right away, so the activity
			// can open with results already requested.
			if (key != null) {
				key_txt.setText(key);
				sendSearchRequest(key, this.searchType);
			}
		}
	}

	/**
	 * Only replaces the stored intent. The key-driven search runs in onCreate, so a new intent
	 * does not start a search by itself.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);

	}

	/**
	 * Dispatches clicks by view id: the back button, the search button, and the per-row download
	 * button whose tag carries the row's CategoryModel.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.back_btn) {
			this.setResult(RESULT_OK);
			this.finish();
		} else if (view.getId() == R.id.search_btn) {
			String keyStr = key_txt.getText().toString();
			// An empty box shows a prompt. Whitespace-only input is still sent, and precise search
			// may trim it.
			if (keyStr == null || "".equals(keyStr)) {
				Toast.makeText(this, R.string.please_input_key,
						Toast.LENGTH_LONG).show();
			} else {
				sendSearchRequest(keyStr, this.searchType);
			}
		}else if (view.getId() == R.id.download_list_btn) {
			CategoryModel category = (CategoryModel) view.getTag();
			this.selectCategory=category;
			// Charged content cannot be downloaded from the list.
			if(this.isChargeContent()){
				MyToast.makeText(this, R.string.msg_unable_download_file_list, Toast.LENGTH_SHORT).show();
				downloadCategory = null;
			}else if (downloadCategory == null) {
				downloadCategory = (CategoryModel) view.getTag();
				MyToast.makeText(this, R.string.msg_add_to_download_list,
						Toast.LENGTH_SHORT).show();
				downloadCourseOrDocData();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled by touch or back, so it stays up until a handler dismisses
	 * it.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * Sends nothing and shows nothing when the network is unavailable; in offline mode it shows
	 * the offline-login toast instead.
	 */
	private void sendSearchRequest(String keyStr, String type) {
		if (OFUtils.isNetworkAvailable(this)) {
			if (!UserModel.instance.isOfflineMode()) {
				boolean flag = BaseApplication.instance
						.getBooleanMetaDataValueFromAppByKey("precise_search");
				// With precise_search enabled, for example " java " becomes "#java#".
				if (flag) {
					// precise search wraps the trimmed key in '#'
					keyStr = keyStr.trim();
					keyStr = "#" + keyStr + "#";
				}
				showWaitBar();
				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPL_Request.MPSharing_SearchCourse_Request(keyStr, type),
						"POST", this);
				// The reply goes to searchCategoryHandler, which dismisses the wait bar shown just
				// above.
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(searchCategoryHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			} else {
				Toast.makeText(this, R.string.mpl_msg_offline_login,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void refreshActivity() {
		// A null or empty list hides the ListView and shows the no-result message.
		if (courseList == null || courseList.size() == 0) {
			search_result_listview.setVisibility(View.GONE);
			search_result_msg.setVisibility(View.VISIBLE);
		} else {
			search_result_listview.setVisibility(View.VISIBLE);
			search_result_msg.setVisibility(View.GONE);
			// A new adapter is built on each refresh around the current courseList.
			adapter = new MP_SharingCategoryAdapter(this,
					R.layout.listview_category_children_item, courseList, false);
			search_result_listview.setAdapter(adapter);
			if (search_result_listview.getAdapter() == null) {
				search_result_listview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			search_result_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// The model comes from the row view's tag, while the position is used
							// only for the displayed index.
							CategoryModel obj = (CategoryModel) arg1.getTag();
							selectCategory = obj;
							selectIndex = position;
							// Charged items of both types go through the same credit or account
							// check. Free items open directly in the course or document screen,
							// and any type other than "Course" is treated as a document.
							if (obj.getType().equals("Course")) {
								if (isChargeContent()) {
									sendGetMyCreditRequest();
								} else {
									gotoCourseLearnActivity(obj, position);
								}
							} else {
								if (isChargeContent()) {
									sendGetMyCreditRequest();
								} else {
									gotoDocLearnActivity(obj, position);
								}
							}
						}
					});
		}
	}

	/**
	 * Opens the course screen with request code 18, passing the ids, order status and the two
	 * flags from the launch extras.
	 */
	private void gotoCourseLearnActivity(CategoryModel obj, int position) {
		Intent intent = new Intent(MP_SharingSearchActivity.this,
				MP_SharingCourseLearnActivity.class);
		intent.putExtra("categoryId", obj.getId());
		String index = "";
		// One-based, zero-padded index: position 0 gives "01", position 8 gives "09", and position
		// 9 gives "10".
		index = position + 1 < 10 ? ("0" + (position + 1)) : (position + 1)
				+ "";
		intent.putExtra("categoryIndex", index);
		intent.putExtra("title", obj.getName());
		intent.putExtra("courseId", obj.getLeafNodeId());
		intent.putExtra("learningSessionId", obj.getLearningSessionId());
		intent.putExtra("orderstatus",obj.getOrdered());
		intent.putExtra("onlyshowdesc", onlyShowDesc);
		intent.putExtra("nolimitquiz", noLimitQuiz);
		startActivityForResult(intent, 18);
	}

	/**
	 * Opens the document screen with request code 18 and an empty title; the name travels as
	 * docName instead.
	 */
	private void gotoDocLearnActivity(CategoryModel obj, int position) {
		Intent intent = new Intent(MP_SharingSearchActivity.this,
				MP_SharingDocumentLearnActivity.class);
		intent.putExtra("categoryId", obj.getId());
		String index = "";
		index = position + 1 < 10 ? ("0" + (position + 1)) : (position + 1)
				+ "";
		intent.putExtra("categoryIndex", index);
		intent.putExtra("title", "");
		intent.putExtra("docId", obj.getLeafNodeId());
		intent.putExtra("docName", obj.getName());
		intent.putExtra("orderstatus", obj.getOrdered());
		startActivityForResult(intent, 18);
	}
	
	/**
	 * Decides whether selectCategory must pass a payment check. It returns true only for pay type
	 * "0" or "1" content that is not yet unlocked.
	 */
	private boolean isChargeContent(){
		boolean result=true;
		// Pay type "0" counts as charged unless the item is ordered ("-1" or "1"), costs no
		// credit, or the locally stored order status for "userAutoId_categoryId" is anything other
		// than "0". For example, ordered "0", credit 5 and local status "0" give true.
		if(this.selectCategory.getPayType().equals("0")){
			String localStatus=ContentOrderStatus.getContentOrderStatus(this, UserModel.instance.getAutoId()+"_"+this.selectCategory.getId());
			if(this.selectCategory.getOrdered().equals("-1")||this.selectCategory.getOrdered().equals("1")||this.selectCategory.getCredit()<=0||!localStatus.equals("0")){
				result=false;
			}
		}else if(this.selectCategory.getPayType().equals("1")){
			if(this.selectCategory.getOrdered().equals("-1")){
				result=false;
			}
		}else{
			result=false;
		}
		return result;
	}
	/**
	 * Only reached when isChargeContent is true, so the pay type is "0" (credit balance request)
	 * or "1" (account info request). The listener is chosen to match the request.
	 */
	private void sendGetMyCreditRequest() {
		this.showWaitBar();
		String serviceUrl = SettingsModel.instance.getService_Url();
		String request="";

		if(this.selectCategory.getPayType().equals("0")){
			request = Credit_Request.getMyCreditJson_Request(UserModel.instance
					.getAutoId());
		}else{
			request=MPL_Request.getPayAccountInfo_Request();
		}

		HttpEngine httpEngine = new HttpEngine(
				serviceUrl, request, "POST", this);
		if(this.selectCategory.getPayType().equals("0")){
			httpEngine.setHttpListener(mycredithandler);
		}else{
			httpEngine.setHttpListener(myaccounthandler);
		}

		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Called after a successful payment check. Types other than "Course" and "Document" are not
	 * opened.
	 */
	private void openChildNode() {
		if (selectCategory.getType().equals("Course")) {
			this.gotoCourseLearnActivity(selectCategory, selectIndex);
		} else if (selectCategory.getType().equals("Document")) {
			this.gotoDocLearnActivity(selectCategory, selectIndex);
		}
	}

	/**
	 * Confirm dialog for spending credit. The message has its "#credit" placeholder replaced by
	 * the item's cost shown in red, and continuing calls openChildNode.
	 */
	private void showCreditChargeDialog() {
		new AlertDialog.Builder(MP_SharingSearchActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(
						getSpannableString((getString(R.string.creditcharge_msg)), "#credit",
								selectCategory.getCredit() + ""))
				.setPositiveButton(getString(R.string.creditcharge_continue),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								openChildNode();
							}
						}).setNegativeButton(getString(R.string.creditcharge_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Replaces every occurrence of src with dest but colours only the first one. For example,
	 * "Costs #credit points" with "5" gives "Costs 5 points", and the red span covers 6 to 7. Text
	 * before the first match is unchanged, so temp remains the correct start.
	 */
	private SpannableStringBuilder getSpannableString(String msg, String src,
			String dest) {
		int temp = msg.indexOf(src, 0);
		String s = msg.replace(src, dest);
		SpannableStringBuilder style = new SpannableStringBuilder(s);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.red)),
				temp, temp + dest.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * Shows the whole message in red, with a button leading to the credit screen.
	 */
	private void showCreditReChargeDialog(String msg) {
		SpannableStringBuilder style = new SpannableStringBuilder(msg);
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.red)),
				0, msg.length() ,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		new AlertDialog.Builder(MP_SharingSearchActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(style)
				.setPositiveButton(getString(R.string.creditrecharge_continue),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goToRecharge();
							}
						}).setNegativeButton(getString(R.string.creditrecharge_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	/**
	 * Offered when account status is not "1" or the account reply could not be parsed. Confirming
	 * opens the product list.
	 */
	private void showAccountChargeDialog(){
		new AlertDialog.Builder(MP_SharingSearchActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(getString(R.string.pay_accountcharge_msg))
				.setPositiveButton(getString(R.string.pay_accountcharge_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								goToBuyVIP();
							}
						}).setNegativeButton(getString(R.string.pay_accountcharge_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
	}
	/**
	 * The "back" extra is set to true; the result arrives with request code 18.
	 */
	private void goToRecharge() {
		Intent intent = new Intent(this, MP_MyCreditActivity.class);
		intent.putExtra("back", true);
		startActivityForResult(intent, 18);
	}
	private void goToBuyVIP() {
		Intent intent = new Intent(this, MPP_ProductListActivity.class);
		// Passes this activity's class name as "notifyclass", and the result uses request code
		// 110.
		intent.putExtra("notifyclass", MP_SharingSearchActivity.class.getName());
		startActivityForResult(intent, 110);
	}
	/**
	 * Sends the course or document download request for downloadCategory. When offline or without
	 * a network, it clears downloadCategory and shows no message.
	 */
	private void downloadCourseOrDocData() {
		if (OFUtils.isNetworkAvailable(MP_SharingSearchActivity.this)) {
			if (UserModel.instance.isOfflineMode()) {
				downloadCategory = null;
				return;
			}
			showWaitBar();
			// Courses are requested by leaf node id and category id, documents by leaf node id
			// only. Each uses its own handler.
			if(this.downloadCategory.getType().equals("Course")){
				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPL_Request.MPSharing_downoloadCourseById_Request(this.downloadCategory.getLeafNodeId(), this.downloadCategory.getId()),
						"POST", MP_SharingSearchActivity.this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDataHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}else if(this.downloadCategory.getType().equals("Document")){
				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPL_Request.MPSharing_downoloadDocumentById_Request(this.downloadCategory.getLeafNodeId()),
						"POST", MP_SharingSearchActivity.this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDocumentHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else {
			downloadCategory = null;
		}
	}

	/**
	 * Parses the course download reply. Non-null data on status "0" goes to processCourseData;
	 * every other failure shows the server message or msg_download_course_failed, then clears
	 * downloadCategory.
	 */
	private void receiveCourseData(Message msg) {
		Map<String, Object> returnMap = MPL_Response
				.parseCourseDataResponseFromJson(msg.getData().getByteArray(
						"resp"), -1, false, true,
						downloadCategory.getLeafNodeId(), downloadCategory.getId());
		if (MPL_Response.handleTimeoutandLockout(
				MP_SharingSearchActivity.this, HttpMsg.response_st,
				HttpMsg.response_msg)) {
			return;
		} else {
			String errorMsg = null;
			if (HttpMsg.response_st != null
					&& HttpMsg.response_st.equals("0")) {
				// Success with a null map falls through to the error path with errorMsg still
				// null, so the generic failure text is shown.
				if (returnMap != null) {
					processCourseData(returnMap);
					return;
				}
			} else {
				errorMsg = HttpMsg.response_msg;
			}
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (errorMsg == null || "".equals(errorMsg)) {
				errorMsg = this
						.getString(R.string.msg_download_course_failed);
			}
			downloadCategory = null;
			MyToast.makeText(MP_SharingSearchActivity.this, errorMsg, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * A returnCount of 0 means nothing is queued. Otherwise the returned learning session id is
	 * saved on the course record, and the courseware list is read back by course and session.
	 */
	private void processCourseData(Map<String, Object> returnMap) {
		if ((Integer) returnMap.get("returnCount") != 0) {
			int learningSessionId = (Integer) returnMap.get("learningsessionid");
			MPSharing_SQLiteService.updateCourseLearningSessionIdByIds(this.downloadCategory.getId(), this.downloadCategory.getLeafNodeId(), learningSessionId);
			List<CoursewareInfo> cwList = MPLearning_SQLiteService
					.getCoursewareListByCourse(this.downloadCategory.getLeafNodeId(), learningSessionId);
			if (cwList != null && cwList.size() > 0) {
				List<CoursewareInfo> unExitsList = mDownloadManageUtils
						.checkCourseIsRunning(cwList);
				if (unExitsList != null && unExitsList.size() > 0) {
					submitCourseDownloadData(unExitsList);
				} else {
					if (waitBar != null) {
						waitBar.dismiss();
					}
					MyToast.makeText(MP_SharingSearchActivity.this, R.string.msg_exists_download_list,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (waitBar != null) {
					waitBar.dismiss();
				}
			}
			downloadCategory = null;
		} else {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			downloadCategory = null;
		}
	}

	/**
	 * Turns courseware rows into FileDownloadModel entries with source "Courseware" and starts
	 * them. The file size arrives as a string and is parsed to an int.
	 */
	private void submitCourseDownloadData(List<CoursewareInfo> list) {
		List<FileDownloadModel> fdList = new ArrayList<FileDownloadModel>();
		int resId = -1;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FileDownloadModel obj = new FileDownloadModel();
				obj.setFileType(list.get(i).getType());
				obj.setFilePath(list.get(i).getPath());
				obj.setFileName(list.get(i).getFileName());
				obj.setFileSize(Integer.parseInt(list.get(i).getFileSize()));
				obj.setChecksum(list.get(i).getCheckSum());
				obj.setDescription(list.get(i).getDescription());
				obj.setFileSource("Courseware");
				// The relative id joins session, course and courseware ids with "[OF]", for
				// example "7[OF]42[OF]3".
				obj.setRelativeId(list.get(i).getLearningSessionId() + "[OF]"
						+ list.get(i).getCourseId() + "[OF]"
						+ list.get(i).getId());
				obj.setRowversion(OFUtils.getCurrentDateTime());
				fdList.add(obj);
			}
		}
		// startDownloadDocList returns a string resource id to show, or -1 for no message.
		resId = mDownloadManageUtils.startDownloadDocList(fdList);
		if (waitBar != null) {
			waitBar.dismiss();
		}
		if (resId != -1) {
			MyToast.makeText(MP_SharingSearchActivity.this, resId, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same as the courseware version, but for documents: source "Document", and the relative id is
	 * "categoryId[OF]docId", for example "12[OF]5".
	 */
	private void submitDocDownloadData(List<DocumentModel> list) {
		List<FileDownloadModel> fdList = new ArrayList<FileDownloadModel>();
		int resId = -1;
		if (list != null && list.size() > 0) {
			for (DocumentModel doc : list) {
				FileDownloadModel obj = new FileDownloadModel();
				obj.setFileType(doc.getFileType());
				obj.setFilePath(doc.getUrl());
				obj.setFileName(doc.getFileName());
				obj.setFileSize(doc.getFileSize());
				obj.setChecksum(doc.getChecksum());
				obj.setDescription(doc.getDescription());
				obj.setFileSource("Document");
				obj.setRelativeId(doc.getCategoryId() + "[OF]" + doc.getId());
				obj.setRowversion(OFUtils.getCurrentDateTime());
				fdList.add(obj);
			}
		}
		resId = mDownloadManageUtils.startDownloadDocList(fdList);
		if (waitBar != null) {
			waitBar.dismiss();
		}
		if (resId != -1) {
			MyToast.makeText(MP_SharingSearchActivity.this, resId, Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 999) {
			this.setResult(resultCode, data);
			this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_OK);
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
