/*
 * Shows ProfitModel entries as rows with a date and a nested list of name and value pairs from
 * each model's ProfitProportyModel list. getView reuses convertView, tags the row with its model
 * and rebuilds the nested list on every call.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.model.ProfitModel;
import com.drasania.model.ProfitProportyModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class MyProfitAdapter extends ArrayAdapter<ProfitModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public MyProfitAdapter(Context context, int resource,
			List<ProfitModel> objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(this.ctx);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = this.inflater.inflate(R.layout.listview_myprofit_item, parent,
					false);
		ProfitModel obj = this.getItem(position);
		v.setTag(obj);
		TextView create_date_txt = (TextView) v
				.findViewById(R.id.create_date_txt);
		create_date_txt.setText(obj.getDate());

		LinearLayout proporty_lnl = (LinearLayout) v.findViewById(R.id.proporty_lnl);
		// The nested layout is emptied on every bind because the row may be recycled; without
		// this, properties from earlier rows would stack up. A null or empty property list leaves
		// it empty.
		proporty_lnl.removeAllViews();
		List<ProfitProportyModel> proList = obj.getProList();
		if (proList != null && proList.size() > 0) {
			for (int i = 0; i < proList.size(); i++) {
				// show property
				LinearLayout prolnl = (LinearLayout) inflater.inflate(R.layout.listview_myprofit_proporty_item,
						null);
				ProfitProportyModel temp = proList.get(i);
				TextView total_investment_txt = (TextView) prolnl.findViewById(R.id.name_txt);
				// Each property row is freshly inflated with a null root. A property named "Total"
				// with value "100" shows "Total:" in name_txt and "100" in value_txt.
				total_investment_txt.setText(temp.getName()+":");
				TextView total_profit_txt = (TextView) prolnl.findViewById(R.id.value_txt);
				total_profit_txt.setText(temp.getValue());
				proporty_lnl.addView(prolnl);
			}
		}
		return v;
	}
}
