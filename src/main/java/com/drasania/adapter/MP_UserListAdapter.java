/*
 * Lists VP_VisitPlanResultBean entries as user rows showing the destination name, the destination
 * code and, when present, an update time taken from the row version. getView recycles convertView
 * and binds the three text fields. A non-empty row version passes through formatDateTime, which
 * drops the seconds, and the localized lab_update_at label is prefixed to the result.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;

import java.util.List;

public class MP_UserListAdapter extends ArrayAdapter<VP_VisitPlanResultBean>{
	private Context ctx;
	private LayoutInflater inflater;

	public MP_UserListAdapter(Context context, int resource,
			List<VP_VisitPlanResultBean> objects) {
		super(context, resource, objects);
		
		this.ctx = context;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = this.inflater.inflate(R.layout.mp_userperformance_listitem, parent, false);
		}
		
		VP_VisitPlanResultBean userInfo = this.getItem(position);
		ImageView imageUserPhoto = (ImageView)view.findViewById(R.id.mp_user_listitem_image);
		
		// set user name
		TextView textName = (TextView)view.findViewById(R.id.mp_user_listitem_name);
		textName.setText(userInfo.getDestinationName());
		
		// set user code
		TextView textCode = (TextView)view.findViewById(R.id.mp_user_listitem_code);
		textCode.setText(userInfo.getDestinationCode());
		
		// set update at time
		TextView textUpdateAt = (TextView)view.findViewById(R.id.mp_user_listitem_times);
		// A null or empty row version clears the text, so a recycled row does not show another
		// user's time.
		if(userInfo.getRowversion()!=null && !userInfo.getRowversion().equals("")){
			String update_at_str = formatDateTime(userInfo.getRowversion());
			textUpdateAt.setText(ctx.getString(R.string.lab_update_at) + update_at_str);
		}else{
			textUpdateAt.setText("");
		}
		
		return view;
	}
	
	/**
	 * Expects a date and a time separated by a space, with hours and minutes separated by ":".
	 * Index 0 and index 1 of each array from OFUtils.breakStr2Array are read without length
	 * checks. A value shaped like "yyyy-MM-dd HH:mm:ss" comes back as "yyyy-MM-dd HH:mm".
	 */
	private String formatDateTime(String datetimeStr){
		String[] dateTime = OFUtils.breakStr2Array(datetimeStr," ");
		String date = dateTime[0];
		String time = dateTime[1];
		String[] timeSegs = OFUtils.breakStr2Array(time, ":");
		String time2Show = timeSegs[0] + ":" + timeSegs[1];
		
		return date + " " + time2Show;
	}

}
