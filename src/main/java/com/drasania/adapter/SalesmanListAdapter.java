/*
 * Lists salesmen as rows with a fixed under-approval status icon, a name-and-account line and an
 * amount, and tags each row with its model.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.SalesmanModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class SalesmanListAdapter extends ArrayAdapter<SalesmanModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public SalesmanListAdapter(Context context, int resource,
			List<SalesmanModel> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_salesman_list_item,
					parent, false);
		}
		SalesmanModel obj = getItem(position);
		view.setTag(obj);

		ImageView status_img = (ImageView) view.findViewById(R.id.status_img);
		// The status icon is the same for every row, whatever the salesman's state.
		status_img.setImageResource(R.drawable.status_under_approval);

		TextView userInfo = (TextView) view.findViewById(R.id.customer_info);
		// For example, name "abc" and account "01" are shown as "abc(01)".
		userInfo.setText(obj.getName() + "(" + obj.getAccount() + ")");

		TextView counts_txt = (TextView) view.findViewById(R.id.counts_txt);
		// Adding an empty string turns the amount into text, so setText receives a string whatever
		// type the amount has.
		counts_txt.setText(obj.getAmount() + "");

		return view;
	}
}
