/*
 * Shows the schedule for one week as an expandable list: one group per day, labelled with its name
 * and date, whose children are that day's editable fields. onCreate reads the period label, week
 * and edit flag from the intent, draws an empty list and requests the details. handler stores the
 * parsed items in list and redraws them. A tap on a field opens a single-choice, text or time
 * editor and records which field it was in groupIndex and childIndex, so onActivityResult can
 * write the returned value back. The submit button copies edits back into each item, checks that
 * no end time precedes its start time, then posts the whole list, and submithandler reports the
 * outcome.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPWS_ScheduleListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.MPWS_ScheduleItemBean;
import com.drasania.model.MPWS_ScheduleSubItem;
import com.drasania.model.MPWS_SingleChoiceItemBean;
import com.drasania.psicore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MPWS_GetScheduleDetailsActivity extends Activity {
	
	/**
	 * period is only shown as the heading, and weekOfYear is sent with both requests. With submit
	 * "1" the submit button appears and blank statuses get a default. With any value other than
	 * "0" fields can be edited, but only "1" can submit.
	 */
	private String period;
	private String weekOfYear;
	private String submit;
	private TextView periodTextView;
	private ExpandableListView listview;
	private MPWS_ScheduleListAdapter listadapter;
	private ArrayList<MPWS_ScheduleItemBean> list;
	private Dialog g_waitBar = null;
	private ArrayList<String> group;
	/**
	 * Set by itemClick and read by onActivityResult to find the field being edited, so they are
	 * only meaningful for the most recently opened editor.
	 */
	private int groupIndex;
	private int childIndex;
	/**
	 * Maps each group label to that group's sub items; the adapter reads it, and refreshListView
	 * rebuilds it.
	 */
	private Map<String, ArrayList<MPWS_ScheduleSubItem>> childs = new HashMap<String, ArrayList<MPWS_ScheduleSubItem>>();
	
	/**
	 * Download callback. Message 1 carries the response bytes under "resp", and message 2 means
	 * the request failed. Every branch dismisses the wait dialog that
	 * sendDownloadScheduleDetailsRequest showed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The parsed result replaces list before any status is checked, so whatever the
				// parser returns becomes what rightClick would later submit, even when nothing is
				// redrawn.
				list = PSIResponse.parseDownloadMPWSScheduleDetailsFromJson(
						MPWS_GetScheduleDetailsActivity.this,
						msg.getData().getByteArray("resp"));

				// The timeout or lockout helper runs first; when it returns true, only the dialog
				// is dismissed and no toast is shown here.
				if (PSIResponse.handleTimeoutandLockout(
						MPWS_GetScheduleDetailsActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else {
					if (list != null && list.size() > 0) {
						g_waitBar.dismiss();
						// A non-empty result is redrawn only with status "0". Any other status
						// shows the server's message, or the generic network error when that
						// message is empty.
						if ("0".equals(HttpMsg.response_st)) {
							refreshListView();
						} else if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						g_waitBar.dismiss();
						// When nothing was parsed, a non-empty status means the server answered,
						// so its message is shown; with no status at all, the generic network
						// error is shown.
						if (HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPWS_GetScheduleDetailsActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	/**
	 * Upload callback using the same message codes as handler; isok holds the parser's verdict on
	 * the upload result.
	 */
	@SuppressLint("HandlerLeak")
	private Handler submithandler = new Handler() {
		boolean isok;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = PSIResponse.parseUploadPSIIMEIResultResponseFromJson(
						MPWS_GetScheduleDetailsActivity.this,
						msg.getData().getByteArray("resp"));
				if (PSIResponse.handleTimeoutandLockout(
						MPWS_GetScheduleDetailsActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else {
					// On a failed upload, the server's message is shown when a status came back,
					// else the generic error.
					if (isok == false) {
						if (HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// On success with status "0", the server's own message is toasted as the
						// confirmation; the list is kept as edited and nothing is reloaded.
						if ("0".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPWS_GetScheduleDetailsActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPWS_GetScheduleDetailsActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpws_schedulelist);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		
		// The caller supplies "period", "weekofyear" and "submit"; submit is read unguarded below,
		// so callers are expected to send all three.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			period = bundle.getString("period");
			weekOfYear = bundle.getString("weekofyear");
			submit = bundle.getString("submit");
		}
		title.setText(R.string.mpws_title);

		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.btn_style_six);
		rightBtn.setText(R.string.mpws_submit);
		rightBtn.setTextColor(Color.BLACK);
		// INVISIBLE rather than GONE keeps the button's space in the title bar, so the title
		// layout is the same in read-only mode.
		if (submit.equals("1"))
			rightBtn.setVisibility(View.VISIBLE);
		else
			rightBtn.setVisibility(View.INVISIBLE);

		periodTextView=(TextView) findViewById(R.id.mpws_schedule_title);
		periodTextView.setText(period);
		listview=(ExpandableListView)findViewById(R.id.mpws_schedule_listview);
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				itemClick(groupPosition,childPosition);
				// Returning false leaves the click unconsumed, so the list view's default child
				// handling still runs.
				return false;
			}

		});
		// Starting from an empty list makes the empty view show while the download is in progress;
		// handler later redraws with the real items.
		initList();
		refreshListView();
		sendDownloadScheduleDetailsRequest();
	}
	
	/**
	 * Posts the user's id and weekOfYear, routes the reply to handler and blocks the screen with a
	 * cancellable wait dialog.
	 */
	private void sendDownloadScheduleDetailsRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				PSIRequest.getMPWSPeriodDetailsJson_Request(
						UserModel.instance.getAutoId(),weekOfYear), "POST",
				this);
		httpEngine.setHttpListener(handler);

		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the dialog only sets the engine's cancel flag; the task remains in
				// the pool.
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}

			}
		});
		// The dialog is shown before the task is queued, so it exists when either handler message
		// dismisses it.
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * Posts the whole list for weekOfYear and routes the reply to submithandler. Edits made in the
	 * sub items must already be copied back, as rightClick does first.
	 */
	private void submitScheduleDetailsRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				PSIRequest.submitMPWSPeriodDetailsJson_Request(
						UserModel.instance.getAutoId(),weekOfYear,list), "POST",
				this);
		httpEngine.setHttpListener(submithandler);

		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}

			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	private void initList() {
		list = new ArrayList<MPWS_ScheduleItemBean>();
		
	}

	/**
	 * Rebuilds the labels, children and adapter from list. It runs once with the empty list in
	 * onCreate and again after each successful download.
	 */
	protected void refreshListView() {

		group=new ArrayList<String>();
		for(int i=0;i<list.size();i++)
		{	
			if (submit.equals("1"))
			{
				// In submit mode, a missing or empty status, or a description of "/", is replaced
				// by status "1" with the work label. For example, an item with workStatus ""
				// becomes "1".
				if (list.get(i).getWorkStatus()==null || 
						list.get(i).getWorkStatus().equals("") ||
						(list.get(i).getWorkStatusDesc()!=null 
						&& list.get(i).getWorkStatusDesc().equals("/")))
				{
					list.get(i).setWorkStatus("1");
					list.get(i).setWorkStatusDesc(getString(R.string.mpws_status_work));
				}
			}
			// Each item builds its sublist here, which must happen before getSublist is read into
			// childs below.
			list.get(i).initSubitemList(this);
			group.add(list.get(i).getName()+": "+list.get(i).getDate());
		}
		// Children are keyed by label, so two items with the same name and date share one entry,
		// and the later item's sublist wins.
		childs.clear();
		if(group!=null)
		{
			for(int i=0;i<group.size();i++)
			{
				String groupkey=group.get(i);
				childs.put(groupkey, list.get(i).getSublist());
			}
		}
		listadapter = new MPWS_ScheduleListAdapter(this,group,childs);
		listview.setAdapter(listadapter);
		if(group!=null)
		{
			// Every group is expanded, so all fields show without tapping the headers.
			for(int i=0;i<group.size();i++)
			  listview.expandGroup(i);
		}
		TextView emptyView = (TextView) findViewById(R.id.list_emptyview);

		if (list != null && list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		listadapter.notifyDataSetChanged();
	}
	
	private void itemClick(int groupPosition,int childPosition){
		// Editing is refused only when submit is exactly "0".
		if (!submit.equals("0"))
		{
			groupIndex=groupPosition;
			childIndex=childPosition;
			// The field's input type picks the editor; a type other than these three opens
			// nothing.
			if(list.get(groupIndex).getSublist().get(childIndex).getInputType().equals("single-choice"))
			{
				Intent intent=new Intent(MPWS_GetScheduleDetailsActivity.this,MPWS_SingleChoiceListActivity.class);
				MPWS_SingleChoiceItemBean result=new MPWS_SingleChoiceItemBean();
				result.setCode(list.get(groupIndex).getSublist().get(childIndex).getValue());
				result.setDesc(list.get(groupIndex).getSublist().get(childIndex).getValueDesc());
				intent.putExtra("checkitem", result);
				intent.putExtra("title", list.get(groupIndex).getSublist().get(childIndex).getName());
				intent.putExtra("parenttitle", group.get(groupIndex));
				// All three editors use the same request code, which onActivityResult does not
				// check; it relies on groupIndex and childIndex instead.
				this.startActivityForResult(intent, 54);
			}
			else if (list.get(groupIndex).getSublist().get(childIndex).getInputType().equals("text"))
			{
				Intent intent=new Intent(MPWS_GetScheduleDetailsActivity.this,MPWS_SubmitTextActivity.class);
				intent.putExtra("result", list.get(groupIndex).getSublist().get(childIndex).getValue());
				intent.putExtra("title", list.get(groupIndex).getSublist().get(childIndex).getName());
				intent.putExtra("parenttitle", group.get(groupIndex));
				this.startActivityForResult(intent, 54);
			}
			else if (list.get(groupIndex).getSublist().get(childIndex).getInputType().equals("time"))
			{
				Intent intent=new Intent(MPWS_GetScheduleDetailsActivity.this,MPWS_SubmitTimeActivity.class);
				intent.putExtra("result", list.get(groupIndex).getSublist().get(childIndex).getValue());
				intent.putExtra("title", list.get(groupIndex).getSublist().get(childIndex).getName());
				intent.putExtra("parenttitle", group.get(groupIndex));
				this.startActivityForResult(intent, 54);
			}

		}	
	}
	
	public void backClick(View target) {

		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Returns the first item whose end time falls before its start time, or null when none does or
	 * the list is empty.
	 */
	private MPWS_ScheduleItemBean checkWorkTime()
	{
		MPWS_ScheduleItemBean item=null;
		if (list!=null && list.size()>0)
		{
			for(int i=0;i<list.size();i++)
			{
				// Only the time of day is compared; a fixed date makes the strings parseable.
				Date st = OFUtils.getDateTimeFromString("2014-01-10 "+list.get(i).getStartTime());
				Date et = OFUtils.getDateTimeFromString("2014-01-10 "+list.get(i).getEndTime());
				// before is strict, so equal times pass. A start of 18:00 with an end of 09:00
				// returns that item, while 09:00 to 18:00 does not.
				if (et.before(st))
				{
					item=list.get(i);
					break;
				}
			}
		}
		return item;
	}
	
	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
			// Does nothing in read-only mode or when there is nothing loaded.
			if (submit.equals("1") && list!=null && list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					// Copies each item's edited sublist back into the item, so both the time check
					// and the upload see the user's changes.
					list.get(i).updateFromSubitemList();
				}
				MPWS_ScheduleItemBean item=checkWorkTime();
				// A bad item blocks the upload and shows a dialog naming it; submitting happens
				// only when every item passes.
				if (item!=null)
					OFUtils.showSimpleDialog(MPWS_GetScheduleDetailsActivity.this,
							getString(R.string.simpledialog_title),
							item.getName()+":"+getString(R.string.mpws_time_validate_msg),
							R.string.psi_imeiscan_confirm);
				else
					submitScheduleDetailsRequest();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor, or one returning no data, leaves the field unchanged.
		if(resultCode==RESULT_OK&&data!=null){
			if(list.get(groupIndex).getSublist().get(childIndex).getInputType().equals("single-choice"))
			{
				MPWS_SingleChoiceItemBean result = (MPWS_SingleChoiceItemBean) data.getSerializableExtra("checkitem");
				list.get(groupIndex).getSublist().get(childIndex).setValue(result.getCode());
				// Code "1" gets the work label and any other code gets the rest label, so the
				// description follows the code rather than the editor's own text.
				if (result.getCode().equals("1"))
					list.get(groupIndex).getSublist().get(childIndex).setValueDesc(getString(R.string.mpws_status_work));
				else
					list.get(groupIndex).getSublist().get(childIndex).setValueDesc(getString(R.string.mpws_status_rest));
				listadapter.notifyDataSetChanged();
			}
			else if (list.get(groupIndex).getSublist().get(childIndex).getInputType().equals("text"))
			{
				// Text and time editors both return a plain string under "result", which becomes
				// the field's value unchanged.
				String result=data.getStringExtra("result");
				list.get(groupIndex).getSublist().get(childIndex).setValue(result);
				listadapter.notifyDataSetChanged();
			}
			else if (list.get(groupIndex).getSublist().get(childIndex).getInputType().equals("time"))
			{
				String result=data.getStringExtra("result");
				list.get(groupIndex).getSublist().get(childIndex).setValue(result);
				listadapter.notifyDataSetChanged();
			}	
		}	
	}
}
