/*
 * Lists PSI_MaterialProductBean items, each in a row inflated from the caller's layout and showing
 * the product name.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_MaterialProductBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_ManageMaterialAdapter extends ArrayAdapter<PSI_MaterialProductBean> {
	private LayoutInflater inflater;
	private int resource;

	public PSI_ManageMaterialAdapter(Context context, int resource,
			List<PSI_MaterialProductBean> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The caller's layout must contain a TextView with id material_item_txt; otherwise
			// findViewById returns null and setText fails.
			view = inflater.inflate(resource, parent, false);
		}
		PSI_MaterialProductBean obj = getItem(position);
		// The bean is kept as the row's tag so listeners can get the item back from the clicked
		// view.
		view.setTag(obj);
		TextView name = (TextView) view.findViewById(R.id.material_item_txt);
		name.setText(obj.getName());
		return view;
	}
}
