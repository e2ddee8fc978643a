/*
 * Shows feedback entries with the creator name in fake bold, a time label and the content. Row
 * views are recycled, and each is tagged with its FeedbackInfo. The time label shows the entry's
 * HH:mm if it was created today, and its date otherwise.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.FeedbackInfo;
import com.drasania.mplcore.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * MPL: listview_feedback_item adapter
 * 
 */

public class FeedBackAdapter extends  ArrayAdapter<FeedbackInfo>{

	private LayoutInflater inflater;
	private Context ctx;
	
	public FeedBackAdapter(Context context, int textViewResourceId,
			List<FeedbackInfo> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate(R.layout.listview_feedback_item, parent, false);
		}
		FeedbackInfo obj = getItem(position);
		view.setTag(obj);
		TextView feedbackUser = (TextView) view.findViewById(R.id.feedbackUser);
		feedbackUser.setText(obj.getCreateUserName());
		// Applied on every call, so recycled rows keep the bold user name as well.
		feedbackUser.getPaint().setFakeBoldText(true);
		
		TextView feedbackTime = (TextView) view.findViewById(R.id.feedbackTime);
		Date now = Calendar.getInstance().getTime();
		// Only the date half of the formatted current time is kept, giving yyyy-MM-dd to compare
		// with the entry's date.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dnow= d.format(now).split(" ")[0];
		// getCreateDateTime must hold a date and a time separated by a space in the same
		// yyyy-MM-dd form. Without a space, the [1] lookup throws.
		String createdate = obj.getCreateDateTime().split(" ")[0];
		String times = obj.getCreateDateTime().split(" ")[1];
		if (dnow.equals(createdate)){
			// Cuts at the last colon, so HH:mm:ss becomes HH:mm; e.g. 14:05:30 becomes 14:05.
			String t = times.substring(0, times.lastIndexOf(":"));
			feedbackTime.setText(t);
		} else {
			feedbackTime.setText(createdate);
		}

		TextView feedbackContent = (TextView) view.findViewById(R.id.feedbackContent);
		feedbackContent.setText(obj.getContent());

		return view;
		
	}

}
