/*
 * Binds a list of context menu item beans to rows that each show only the item's menu name,
 * inflating the img_contextmenu_item layout only when the list offers no recycled row.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.IMG_ContextMenuItemBean;
import com.drasania.psicore.R;

import java.util.List;

/**
 * list adapter displays  context menu list
 */
public class IMG_ContextMenuListAdapter extends ArrayAdapter<IMG_ContextMenuItemBean> {
	private Context ctx;
	private LayoutInflater inflater;
	
	public IMG_ContextMenuListAdapter(Context context, int resource, List<IMG_ContextMenuItemBean> objects) {
		super(context, resource, objects);
		ctx = context;
		inflater = LayoutInflater.from( ctx );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		IMG_ContextMenuItemBean menu = getItem(position);
		if (v == null) {
			// Inflating with attachToRoot false gives the row the parent's layout params while
			// letting the ListView attach it itself.
			v = inflater.inflate( R.layout.img_contextmenu_item, parent, false );
		}
		TextView menuNameView = (TextView)v.findViewById(R.id.img_contextmenu_item_name);
		// The name is set on every call, so a reused row never keeps the previous item's text.
		menuNameView.setText(menu.getMenuName());
	    return v;
	}
}
