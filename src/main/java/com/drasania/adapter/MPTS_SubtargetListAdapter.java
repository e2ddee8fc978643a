/*
 * Binds each MPTS_TargetCompleteRateBean to one list row that shows its item name and volume.
 * getView reuses the convertView the list passes in and inflates mpts_subtargetlist_item only when
 * that is null. It fills both text views on every call, so a recycled row never keeps the previous
 * item's text.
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

public class MPTS_SubtargetListAdapter extends ArrayAdapter<MPTS_TargetCompleteRateBean>{
	private Context ctx;
	private LayoutInflater inflater;
	
	public MPTS_SubtargetListAdapter(Context context, int resource,
			List<MPTS_TargetCompleteRateBean> objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MPTS_TargetCompleteRateBean item = this.getItem(position);
		
		if(view == null){
			// Inflated with a null root, so the layout parameters on the XML root are not resolved
			// against the list parent.
			view = inflater.inflate(R.layout.mpts_subtargetlist_item, null);
		}
		
		TextView itemName = (TextView)view.findViewById(R.id.mpts_subtarget_list_item_name);
		TextView itemTarget = (TextView)view.findViewById(R.id.mpts_subtarget_list_item_target);
		
		itemName.setText(item.getItemName());
		itemTarget.setText(item.getItemVolume());
		
		return view;
	}
	
	

}
