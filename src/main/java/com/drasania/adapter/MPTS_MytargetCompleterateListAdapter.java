/*
 * Shows one row per target item with four text columns: name, target volume, completed volume and
 * completion rate. Row views are reused when the list offers one, and all four fields are set on
 * every bind, so no stale text remains.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.MPTS_TargetCompleteRateBean;
import com.drasania.psicore.R;

import java.util.List;

public class MPTS_MytargetCompleterateListAdapter extends
		ArrayAdapter<MPTS_TargetCompleteRateBean> {
	private LayoutInflater inflater;
	private Context ctx;

	public MPTS_MytargetCompleterateListAdapter(Context context, int resource,
			List<MPTS_TargetCompleteRateBean> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final MPTS_TargetCompleteRateBean item = getItem(position);
		// Inflating with a null parent means the layout_ attributes on the row's root element are
		// not applied.
		if(view == null){
			view = inflater.inflate(R.layout.mpts_mytargetcompleteratelist_item,
					 null);
		}
		
		TextView name = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_name);
		TextView target = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_target);
		TextView weight = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_weight);
		TextView rate = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_completerate);
		name.setText(item.getItemName());
		target.setText(item.getItemVolume());
		// The view with the weight id shows the completed volume here, not a weight value.
		weight.setText(item.getItemCompleteVolume());
		rate.setText(item.getItemCompleteRate());
		return view;
	}

}
