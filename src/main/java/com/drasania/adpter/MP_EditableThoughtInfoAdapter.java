/*
 * Shows survey entries as question-and-answer rows, recycling row views through convertView.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.android.survey.SurveyBean;
import com.drasania.mplcore.R;

import java.util.List;

/**
 * MPP: listview_thoughtsinfo_item Adapter
 * 
 */

public class MP_EditableThoughtInfoAdapter extends ArrayAdapter<SurveyBean> {

	private LayoutInflater inflater;
	private Context ctx;

	public MP_EditableThoughtInfoAdapter(Context context,
			int textViewResourceId, List<SurveyBean> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SurveyBean obj = getItem(position);

		if (view == null) {
			view = inflater.inflate(R.layout.listview_thoughtsinfo_item,
					parent, false);
		}

		// The tag is the bean's getNav value, not the SurveyBean itself, so code reading the tag
		// gets only that value.
		view.setTag(obj.getNav());

		// question_txt
		TextView question_txt = (TextView) view
				.findViewById(R.id.question_txt);
		question_txt.setText(obj.getQuestionTitle());
		
		// answer_txt
		TextView answer_txt = (TextView) view.findViewById(R.id.answer_txt);
		// The answer comes from getText and is shown as stored, with no formatting.
		answer_txt.setText(obj.getText());

		return view;

	}

}
