/*
 * Shows each FB_ListItemBean as a name plus a status line, where a status of "N" reads as not done
 * and anything else shows the item's last content in the done color.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.FB_ListItemBean;
import com.drasania.mpccore.R;

import java.util.List;

public class FB_ListAdapter extends ArrayAdapter<FB_ListItemBean> {

	private Context ctx;
	private LayoutInflater inflater;

	public FB_ListAdapter(Context context, int textViewResourceId, List<FB_ListItemBean> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and fully rebound below, so no stale text survives.
		if(convertView == null){
		convertView = inflater.inflate(R.layout.fb_listitem, parent, false);
		}
		
		FB_ListItemBean menu = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.fb_listitem_name);
		TextView status = (TextView) convertView
				.findViewById(R.id.fb_listitem_status);
		name.setText(menu.getName());
		// Null status is treated as done, so it shows the last content rather than the not-done
		// label.
		if (menu.getStatus() == null || ! menu.getStatus().equals("N")) {
			status.setText(menu.getLastContent());
		} else {
			status.setText(ctx.getString(R.string.mpc_check_status_notdone));
		}
		if(menu.getStatus() == null || ! menu.getStatus().equals("N")){
			status.setTextColor(ctx.getResources().getColor(
					R.color.mpc_check_done));
		} else {
			status.setTextColor(ctx.getResources().getColor(
					R.color.mpc_check_notdone));
		}
		return convertView;
	}
	
}
