/*
 * Shows questionnaire results in reused rows, each with a shortened time and either an in-progress
 * label or a whole-number score. The period view is always hidden.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.QuestionaireResultInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;

import java.util.List;

public class QuizeListAdapter extends ArrayAdapter<QuestionaireResultInfo> {

	private LayoutInflater inflater;
	private Context ctx;

	public QuizeListAdapter(Context context, int textViewResourceId, List<QuestionaireResultInfo> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.listview_questionaireresult_item, parent, false);
		}

		QuestionaireResultInfo obj = getItem(position);
		view.setTag(obj);

		TextView time = (TextView) view.findViewById(R.id.qrTime);
		String dateStr = obj.getRowversion();
		
		// A rowversion with a space is split into date and time. Today's entries show the time
		// without seconds, so "14:05:33" shows as "14:05". Older entries show only the date. A
		// value with no space is shown as is.
		if(dateStr.contains(" ")){
			String str = dateStr.split(" ")[0];
			String d = OFUtils.getCurrentDate();
			if (str.equals(d)) {
				int index = dateStr.split(" ")[1].lastIndexOf(":");
				String t = dateStr.split(" ")[1].substring(0, index);
				time.setText(t);
			}
			else
				time.setText(str);
		}else{
			time.setText(dateStr);
		}
		
		TextView period = (TextView) view.findViewById(R.id.qrPeriod);
		period.setVisibility(View.GONE);
		
		TextView score = (TextView) view.findViewById(R.id.qrScores);
		// Status 1 together with posStatus "B" shows the in-progress text instead of a score.
		if(obj.getStatus() == 1 && obj.getPosStatus().equals("B"))
			score.setText(ctx.getString(R.string.doing_learning));
		else {
			// The score is cut at its first dot, so "87.50" shows as "87". A dot at index 0, as in
			// ".5", is left as is.
			int index = obj.getScore().indexOf(".");
			String s = obj.getScore();
			if(index > 0)
				s = s.substring(0, index);
			score
					.setText(s+"  "+ctx.getString(R.string.score));
		}
		return view;
	}
}
