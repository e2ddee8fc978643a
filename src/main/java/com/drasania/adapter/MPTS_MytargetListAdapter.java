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

/**
 * Shows one row per target item with three text columns: name, target volume and weight. It uses
 * the same bean type as the completion-rate list but a different row layout. Row views are reused
 * when the list offers one, and all three fields are set on every bind.
 */
public class MPTS_MytargetListAdapter extends ArrayAdapter<MPTS_TargetCompleteRateBean> {
	private LayoutInflater inflater;
	private Context ctx;
	public MPTS_MytargetListAdapter(Context context, int resource,
			List<MPTS_TargetCompleteRateBean> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MPTS_TargetCompleteRateBean item = getItem(position);
		if(view == null){
			// A new row is inflated against the parent only when no recycled view is offered; a
			// reused view is refilled below.
			view = inflater.inflate(R.layout.mpts_mytargetlist_item, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_name);
		TextView target = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_target);
		TextView weight = (TextView) view.findViewById(R.id.mpts_mytarget_list_item_weight);
		name.setText(item.getItemName());
		target.setText(item.getItemVolume());
		// This row's weight field shows the item's weight, unlike the completion-rate list, which
		// puts the completed volume in that field.
		weight.setText(item.getItemWeight());
		
		return view;
	}
	
	
}
