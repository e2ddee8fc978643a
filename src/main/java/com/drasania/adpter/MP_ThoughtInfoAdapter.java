/*
 * Shows each thought entry as a list row with its question and answer text, reusing a recycled row
 * when one is passed and otherwise inflating the item layout.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.ThoughtModel;
import com.drasania.mplcore.R;

import java.util.List;

public class MP_ThoughtInfoAdapter extends ArrayAdapter<ThoughtModel> {
	private LayoutInflater inflater;
	private Context ctx;
	
	public MP_ThoughtInfoAdapter(Context context, int textViewResourceId,
			List<ThoughtModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx=context;
		inflater = LayoutInflater.from(ctx);
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(null == view){
			view  = inflater.inflate(R.layout.listview_thoughtsinfo_item, parent,false);
		}
		
		ThoughtModel obj = getItem(position);
		// The row is tagged with its model so code holding the view can get back the entry.
		view.setTag(obj);

		TextView question_txt=(TextView)view.findViewById(R.id.question_txt);
		question_txt.setText(obj.getQuestion());
		
		TextView answer_txt=(TextView)view.findViewById(R.id.answer_txt);
		answer_txt.setText(obj.getAnswer());
		
		
		return view;
	}
	
	
	
}
