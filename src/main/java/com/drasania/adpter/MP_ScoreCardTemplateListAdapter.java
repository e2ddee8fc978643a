/*
 * Shows each score card template as a list row that carries only its name. getView reuses a
 * recycled row when the list passes one and otherwise inflates the item layout, then binds the
 * item at that position.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.ScoreCardTemplateModel;
import com.drasania.mplcore.R;

import java.util.List;

public class MP_ScoreCardTemplateListAdapter extends ArrayAdapter<ScoreCardTemplateModel> {
	private LayoutInflater inflater;
	private Context ctx;
	public MP_ScoreCardTemplateListAdapter(Context context, int textViewResourceId,
			List<ScoreCardTemplateModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx=context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(null == view){
			view  = inflater.inflate(R.layout.listview_score_card_templatelist_item, parent,false);
		}

		ScoreCardTemplateModel obj = getItem(position);
		// Tags the row with its model so code holding the view can recover the item without
		// knowing the position.
		view.setTag(obj);
		TextView name_txt=(TextView)view.findViewById(R.id.name_txt);
		name_txt.setText(obj.getName());
		return view;
	}
	
}
