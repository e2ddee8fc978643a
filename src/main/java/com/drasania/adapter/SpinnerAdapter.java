/*
 * Backs a Spinner with DictionaryDataModel items, showing each item's child name. The closed
 * spinner and the open drop-down use different layouts. In the drop-down, highlighted items get
 * blue text and the rest grey.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

/**
 * CRM: listview_spinner_item(Spinner List View) adapter
 * 
 */
public class SpinnerAdapter extends ArrayAdapter<DictionaryDataModel> {
	private LayoutInflater inflater;
	private Context ctx;


	public SpinnerAdapter(Context context, int textViewResourceId,
			List<DictionaryDataModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position instead of reusing convertView, so each row's
		// colour is set from scratch.
		View view = inflater.inflate(R.layout.listview_spinner_item, parent, false);
		TextView  tv = (TextView) view.findViewById(R.id.item_txt);
    		
		if (getItem(position).isHighlight()){
			tv.setTextColor(Color.parseColor("#1071B6"));
		}else{
			tv.setTextColor(Color.parseColor("#666666"));
		}
		tv.setText(getItem(position).getChildName());
		return view;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The collapsed spinner shows only the selected item's child name, in a second layout. It
		// is inflated without a parent, so the layout's root layout params are not applied.
		View view = inflater.inflate(R.layout.listview_spinner_item2, null);
		TextView  tv = (TextView) view.findViewById(R.id.item_txt); 
		tv.setText(getItem(position).getChildName());
		return view;
	}

}
