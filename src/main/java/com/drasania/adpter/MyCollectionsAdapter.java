/*
 * Shows collected courseware rows with name, course name and a timestamp, reusing recycled rows.
 * The rowversion timestamp is rewritten as relative text ("hours ago", "minutes ago", "just now")
 * when its date part is today's date. Otherwise it is shown unchanged.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.CoursewareInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCollectionsAdapter extends ArrayAdapter<CoursewareInfo>{
	private Context ctx;

	private LayoutInflater inflater;

	public MyCollectionsAdapter(Context context, int resource, List<CoursewareInfo> objects) {
		super(context, resource, objects);

		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_mycollections_item, parent, false);
		}
		CoursewareInfo cw = getItem(position);
		view.setTag(cw);
		
		ImageView cw_img = (ImageView) view.findViewById(R.id.cw_img);
		
		TextView cwname_txt= (TextView) view.findViewById(R.id.cwname_txt);
		cwname_txt.setText(cw.getName());
		
		TextView coursename_txt= (TextView) view.findViewById(R.id.coursename_txt);
		coursename_txt.setText(cw.getCourseName());
		
		TextView learntime_txt= (TextView) view.findViewById(R.id.time_txt);
		learntime_txt.setText(getDateTimeStr(cw.getRowversion()));
		
		return view;
	}
	private String getDateTimeStr(String time){
		String result;
		// The date part is the first piece of the timestamp split at a space. The parse below uses
		// the "yyyy-MM-dd HH:mm:ss" pattern, so timestamps must use that shape to be read.
		if (OFUtils.getCurrentDate().equals(OFUtils.breakStr2Array(time, " ")[0])) {

			Date dnow = Calendar.getInstance().getTime();
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = d.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long diff = dnow.getTime() - date.getTime();
			// The hour branch needs a gap strictly over 3,600,000 ms. For example, 9,000,000 ms
			// gives floor(2.5) = 2 hours. Exactly one hour falls through to the minute branch and
			// gives 60. A gap of 60,000 ms or less gives "just now".
			if (diff > 1 * 60 * 60 * 1000) {
				result = (int) Math.floor((diff / (1 * 60 * 60 * 1000f)))
						+ ctx.getString(R.string.time_friendly_hourago);
			} else if (diff > 1 * 60 * 1000) {
				// For a positive difference, integer division already floors, so 150,000 ms gives
				// 2 minutes.
				result = (int) Math.floor((diff / (1 * 60 * 1000))) + ctx.getString(R.string.time_friendly_minuteago);
			} else {
				result = ctx.getString(R.string.time_friendly_just_now);
			}

		} else {
			result = time;
		}
		return result;
	}
}
