/*
 * Shows each ProductModel as a one-line row with its product name. getView reuses convertView when
 * given and tags the row view with its model, so code that holds the row view can read the product
 * through getTag.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.ProductModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class MyProductListAdapter extends ArrayAdapter<ProductModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public MyProductListAdapter(Context context, int resource,
			List<ProductModel> objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(this.ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = this.inflater.inflate(R.layout.listview_myproduct_list_item,
					parent, false);
		ProductModel obj = this.getItem(position);
		v.setTag(obj);
		TextView userInfo = (TextView) v.findViewById(R.id.product_name_txt);
		userInfo.setText(obj.getProName());
		return v;
	}

}
