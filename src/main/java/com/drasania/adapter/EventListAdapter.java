/*
 * Binds a list of EventModel items to rows inflated from a layout the caller chooses. Each row
 * shows the event's name, in bold when the event has not been viewed.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.EventModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class EventListAdapter extends ArrayAdapter<EventModel> {
	private LayoutInflater inflater;
	private int resource;

	public EventListAdapter(Context context, int resource,
			List<EventModel> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(resource, parent, false);
		}
		EventModel obj = getItem(position);
		view.setTag(obj);

		TextView event_name_txt = (TextView) view.findViewById(R.id.event_name_txt);
		event_name_txt.setText(obj.getEventName());
		// 未查看的活动加粗显示
		event_name_txt.setTypeface(null, obj.isViewed() ? Typeface.NORMAL : Typeface.BOLD);

		return view;
	}
}
