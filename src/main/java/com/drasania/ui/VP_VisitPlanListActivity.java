/*
 * Lists the day or month visit plan stored locally, marks which destinations have check-in and
 * check-out records, and refreshes the plan from the server when online. Options come from a JSON
 * menuextra extra parsed in initConfig, which sets visitType and GPS use and writes some values
 * into MPCConfig. Rows are loaded from VisitPlanService, enriched by updateVisitedStatus, then
 * wrapped in a new adapter; searches and downloads repeat that path, while a return from the visit
 * menu only re-marks the current rows. Downloads run on HttpTaskPool and report back through
 * handler, which saves the plans and rebuilds the list.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.drasania.adapter.VP_VisitPlanListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.model.VP_VisitPlanBean;
import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.mpccore.R;
import com.drasania.service.VisitPlanService;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class VP_VisitPlanListActivity extends Activity {

	private ListView listview;

	private VP_VisitPlanListAdapter listadapter;

	private Dialog g_waitBar = null;

	/**
	 * Rows shown by the adapter; replaced by each reload and changed in place by
	 * updateVisitedStatus.
	 */
	private ArrayList<VP_VisitPlanResultBean> outletlist;

	// GPS开关标记
	private String gpsOn = "0";

	private String modifyData = "1";

	private EditText search_edittext;

	private ImageView search_image, filter_image;

	private String menuextra;

	/** 区分是月计划还是日计划 **/
	private String visitType = "Day";

	private TextView visitPlanName;
	
	/**
	 * Badge on the plan-name label showing how many rows are still unvisited.
	 */
	private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.vp_visitplanlist);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) this.findViewById(R.id.customer_title);

		Button backBtn = (Button) this.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_menu_btn);

		Button rightBtn = (Button) this
				.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);

		search_edittext = (EditText) this.findViewById(R.id.search_editText);
		search_image = (ImageView) this.findViewById(R.id.search_imageView);
		filter_image = (ImageView) this.findViewById(R.id.filter_imageView);
		filter_image.setVisibility(View.GONE);
		
		
		// Any editor action, such as the keyboard's search or done key, drops focus, hides the
		// keyboard and reruns the local search.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            search_edittext.clearFocus();
	            hideSIP(search_edittext);
	            searchEvent();
	            return true;
	        }  
	    });

		LinearLayout searchLayout = (LinearLayout)findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);

		visitPlanName = (TextView) this.findViewById(R.id.vp_visitplan_name_textview);
		
		
		
		badgeView = new BadgeView(VP_VisitPlanListActivity.this, visitPlanName);//this 是当前环境,target 是你需要显示badgeview 的组件
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			menuextra = extras.getString("menuextra");
			String titlestr = extras.getString("title");

			if (titlestr != null) {
				title.setText(titlestr);
			}
		}

		// Must run before the visitType and gpsOn checks below, since it replaces their defaults
		// with values from menuextra.
		initConfig();

		// 判断月计划还是日计划
		if (visitType.equals("Day")) {

			searchLayout.setVisibility(View.GONE);
		}

		// 判断GPS是否开启,0是关闭，1是开启的
		if (gpsOn != null && gpsOn.equals("1")) {
			// GPS started here is closed again in onDestroy under the same condition.
			BaseApplication.instance.startGPS();
		}

		findViewById(R.id.vp_visitplan_emptyview);

		listview = (ListView) this.findViewById(R.id.vp_visitplan_listview);

		// First load shows local data at once with no filter; the server download below may
		// replace it.
		outletlist = VisitPlanService.getVisitPlanResultBeans(visitType, null);
		updateVisitedStatus();
		initAdapter();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				itemClick(position);
			}
		});
		
		// Offline mode hides the refresh button, so only online sessions can download.
		if (!UserModel.instance.isOfflineMode()) {
			sendDownloadVisitPlanRequest();
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * A null result leaves the previous adapter, or none, in place; otherwise a new adapter is
	 * built for every load instead of updating the old one.
	 */
	private void initAdapter() {
		if (outletlist != null) {
			listadapter = new VP_VisitPlanListAdapter(this,
					R.layout.vp_visitplan_listitem, outletlist);
			listview.setAdapter(listadapter);
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSIP(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (gpsOn != null && gpsOn.equals("1")) {
			BaseApplication.instance.closeGPS();
		}
		super.onDestroy();
	}

	/**
	 * A missing key keeps the given default, and malformed JSON throws in the constructor before
	 * any assignment, so every option keeps its earlier value. gpstype, searchobject and
	 * objectanditem go into static MPCConfig fields, which are shared beyond this activity.
	 */
	private void initConfig() {

		if (menuextra != null) {

			try {
				JSONObject obj = new JSONObject(menuextra);

				// 启用GPS
				gpsOn = obj.optString("gps", "0");

				visitType = obj.optString("visittype", "Day");

				MPCConfig.GPS_TYPE = obj.optString("gpstype", "mapabc");

				MPCConfig.searchObject = obj.optString("searchobject", "1");

				MPCConfig.CHECK_OBJECTANDITEM_MODE = obj.optString(
						"objectanditem", "0");

			} catch (Exception e) {

			}

		}

	}

	/**
	 * Fetches records of type 1 and type 2 for the first row's start and end dates and applies
	 * that same range to every row. Type 1 sets startDatetime and type 2 sets endDatetime and
	 * visited Y, each on the first row with the same destination code; when a code has several
	 * records, the last in the list wins. Example: type 2 records for A at 09:00 then 11:00 leave
	 * A ending at 11:00.
	 */
	private void updateVisitedStatus() {

		if (visitType.equals("Day")) {
			// Full current date for Day plans, its first seven characters for Month plans; any
			// other visitType leaves the label unchanged.
			visitPlanName.setText(OFUtils.getCurrentDate());
		} else if (visitType.equals("Month")) {
			visitPlanName.setText(OFUtils.getCurrentDate().substring(0, 7));
		}

		if (outletlist != null && outletlist.size() > 0) {

			ArrayList<MPC_CheckInOutBean> list = VisitPlanService
					.getCheckInOutBeans(outletlist.get(0).getVpStartDate(),
							outletlist.get(0).getVpEndDate(), 1);

			if (list != null && list.size() > 0) {

				for (int i = 0; i < list.size(); i++) {

					if (outletlist != null && outletlist.size() > 0) {
						for (int j = 0; j < outletlist.size(); j++) {

							if (list.get(i).getDestinationCode()
									.equals(outletlist.get(j)
											.getDestinationCode())) {

								outletlist.get(j).setStartDatetime(
										list.get(i).getRowversion());

								break;
							}

						}

					}

				}

			}

			ArrayList<MPC_CheckInOutBean> listout = VisitPlanService
					.getCheckInOutBeans(outletlist.get(0).getVpStartDate(),
							outletlist.get(0).getVpEndDate(), 2);

			if (listout != null && listout.size() > 0) {

				for (int i = 0; i < listout.size(); i++) {
					if (outletlist != null && outletlist.size() > 0) {
						for (int j = 0; j < outletlist.size(); j++) {
							if (listout.get(i).getDestinationCode()
									.equals(outletlist.get(j).getDestinationCode())) {

								outletlist.get(j).setEndDatetime(
										listout.get(i).getRowversion());
								outletlist.get(j).setVisted("Y");
								break;
							}
						}
					}
				}
			}

		}
		
		refreshBadge();
	}

	/**
	 * Reloads with the current search text, so plans saved after a download still respect an
	 * active filter.
	 */
	private void refreshListView() {

		outletlist = VisitPlanService.getVisitPlanResultBeans(visitType,
				search_edittext.getEditableText().toString());
		updateVisitedStatus();
		initAdapter();
	}
	
	/**
	 * Counts rows whose visited flag is N; rows set to Y by updateVisitedStatus are left out.
	 * Example: 5 rows with 2 marked Y and the rest N gives 3. An empty or null list leaves the
	 * badge as it was.
	 */
	private void refreshBadge(){
		if (outletlist != null && outletlist.size() > 0) {
			int count=0;
			for(int i=0;i<outletlist.size();i++){
				if(outletlist.get(i).getVisted().equals("N")){
					count++;
				}
			}
			badgeView.setBadgeBackgroundColor(Color.WHITE);
			badgeView.setTextColor(Color.BLACK);
			
			badgeView.setText(String.valueOf(count));
			badgeView.setTextSize(12);
			badgeView.show();
		}
		
	}

	/**
	 * Copies the row's destination and plan dates into a bean for the visit menu and passes
	 * menuextra on, so that screen receives the same options; its result returns with request code
	 * 61.
	 */
	private void itemClick(int index) {
		VP_DestinationBean destinationBean = new VP_DestinationBean();

		destinationBean.setDestinationCode(outletlist.get(index)
				.getDestinationCode());
		destinationBean.setDestinationId(outletlist.get(index)
				.getDestinationId());
		destinationBean.setDestinationName(outletlist.get(index)
				.getDestinationName());
		destinationBean.setVpStartDate(outletlist.get(index).getVpStartDate());
		destinationBean.setVpEndDate(outletlist.get(index).getVpEndDate());

		Intent intent = new Intent(VP_VisitPlanListActivity.this,
				MPC_VisitMenuListActivity.class);

		intent.putExtra("destination", destinationBean);
		intent.putExtra("menuextra", menuextra);

		startActivityForResult(intent, 61);
	}

	/**
	 * Always returns RESULT_OK; the back key and the title back button both lead here.
	 */
	private void backEvent() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	// title返回事件
	public void backClick(View target) {

		if (target.getId() == R.id.customer_title_back_btn) {

			backEvent();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {

			sendDownloadVisitPlanRequest();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {

				// Parsing comes first; the checks below read status and message from the shared
				// HttpMsg fields, not from this message.
				ArrayList<VP_VisitPlanBean> visitlist = MPCResponse
						.parseDownloadVisitPlanResultResponseFromJson(
								VP_VisitPlanListActivity.this, msg.getData()
										.getByteArray("resp"), visitType);

				// On a timeout or lockout only the loading dialog is closed here; the rest is left
				// to handleTimeoutandLockout.
				if (MPCResponse.handleTimeoutandLockout(
						VP_VisitPlanListActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {

					g_waitBar.dismiss();
				} else {

					// An empty list shows the server message when a status is present, otherwise a
					// generic network error.
					if (visitlist.size() == 0) {
						if (HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							// 关闭loading界面
							g_waitBar.dismiss();
							MyToast.makeText(VP_VisitPlanListActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();

						} else {
							g_waitBar.dismiss();
							MyToast.makeText(VP_VisitPlanListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();

						}
					} else {

						// Only status 0 with a nonempty list saves the plans locally and rebuilds
						// the rows from the database.
						if ("0".equals(HttpMsg.response_st)) {

							g_waitBar.dismiss();

							//保存拜访计划
							VisitPlanService.saveVisitPlanBeans(visitlist,
									visitType);

							refreshListView();

						}

					}

				}

			} else if (msg.what == 2) {
				// 关闭loading界面
				g_waitBar.dismiss();
				MyToast.makeText(VP_VisitPlanListActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * Posts the user id, today's date and visitType to the configured service URL. Cancelling the
	 * loading dialog flags the engine as cancelled; g_waitBar is replaced on each call and
	 * dismissed by handler.
	 */
	private void sendDownloadVisitPlanRequest() {

		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");

		String http_url = SettingsModel.instance.getService_Url();

		String requestString = MPCRequest.getVPVisitPlanJson_Request(
				UserModel.instance.getAutoId(),
				OFUtils.getCurrentDate(), requestCommon, visitType);

		final HttpEngine engine = new HttpEngine(http_url, requestString,
				"POST", this);
		// 设置获取信息的监听,这里使用的是Handler处理机制
		// Handler处理机制是创建在主线程中的，所以更改UI界面操作写在该方法中
		engine.setHttpListener(handler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (engine != null) {
					engine.setCancel(true);
				}

			}
		});
		g_waitBar.show();

		HttpTaskPool.getInstance().submit(engine);
	}

	/**
	 * Same reload as refreshListView, filtering by the typed text.
	 */
	private void searchEvent() {
		outletlist = VisitPlanService.getVisitPlanResultBeans(visitType,
				search_edittext.getEditableText().toString());
		updateVisitedStatus();
		initAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 from any child screen is passed unchanged, with its data, to this
		// screen's caller and ends it; any other result keeps the same rows and only re-marks
		// their visit times and flags before redrawing.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else {
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();
		}
	}

}
