/*
 * Shows MPTS_TargetMenuItemBean entries as a list, one text row per entry showing its menu name.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.MPTS_TargetMenuItemBean;
import com.drasania.psicore.R;

import java.util.List;

public class MPTS_TargetMenuListAdapter extends ArrayAdapter<MPTS_TargetMenuItemBean> {
	private LayoutInflater inflater;

	public MPTS_TargetMenuListAdapter(Context context, int resource,
			List<MPTS_TargetMenuItemBean> objects) {
		// The resource id is handed to ArrayAdapter, but getView always inflates its own fixed
		// layout, so this id does not choose the row layout.
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only the name text is rewritten for the new position.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.mpts_targetmenu_listitem, parent, false);
		}
		MPTS_TargetMenuItemBean menu = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.mpts_targetmenu_listtem_name);
		name.setText(menu.getMenuname());
		return view;
	}
}
