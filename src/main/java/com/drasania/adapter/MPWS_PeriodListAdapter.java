/*
 * Shows MPWS_PeriodItemBean entries as rows with an optional name line and a period date line.
 * getView recycles convertView when one is given, inflates mpws_period_listitem otherwise, and
 * rebinds both text views on every call.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.MPWS_PeriodItemBean;
import com.drasania.psicore.R;

import java.util.List;

public class MPWS_PeriodListAdapter extends ArrayAdapter<MPWS_PeriodItemBean>{
	private LayoutInflater inflater;
	private Context ctx;

	public MPWS_PeriodListAdapter(Context context, int resource,
			List<MPWS_PeriodItemBean> objects) {
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
		this.ctx = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		MPWS_PeriodItemBean periodItem = this.getItem(position);
		
		if(view == null){
			view = this.inflater.inflate(R.layout.mpws_period_listitem, null);
		}
		
		TextView nameTextView = (TextView)view.findViewById(R.id.period_listitem_name);
		TextView descTextview = (TextView)view.findViewById(R.id.period_listitem_desc);
		// A null or empty name hides the name view with GONE, so the row collapses to the date
		// line. The other branch sets VISIBLE again because a recycled row may have been hidden.
		if(periodItem.getName()!=null && !periodItem.getName().equals("")){
			nameTextView.setText(periodItem.getName());
			nameTextView.setVisibility(View.VISIBLE);
		}else{
			nameTextView.setVisibility(View.GONE);
		}
		
		
		descTextview.setText(periodItem.getPeriodDate(ctx));
		
		return view;
	}
	
	

}
