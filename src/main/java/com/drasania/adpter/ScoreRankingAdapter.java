/*
 * Shows score ranking rows with rank, a partly masked user name and a labelled score, reusing
 * recycled rows.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.ScoreRankingModel;
import com.drasania.mplcore.R;

import java.util.List;

public class ScoreRankingAdapter extends ArrayAdapter<ScoreRankingModel> {

	private Context ctx;
	private LayoutInflater inflater;
	

	public ScoreRankingAdapter(Context context, int resource, 
			List<ScoreRankingModel> objects) {
		super(context, resource, objects);
		
		ctx = context;
		
		inflater = LayoutInflater.from(ctx);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = inflater.inflate(R.layout.listview_scoreranking_item, parent, false);
		}
		
		ScoreRankingModel obj = getItem(position);
		view.setTag(obj);
		
		TextView rank_txt = (TextView) view.findViewById(R.id.rank_txt);
		rank_txt.setText(obj.getRanking());
		
		TextView username_txt = (TextView) view.findViewById(R.id.username_txt);
		if(obj.getUserName() != null){
			// Names longer than six characters lose their last three characters to "***", so
			// "abcdefgh" becomes "abcde***". Shorter names are shown whole.
			if(obj.getUserName().length() > 6){
				String str = obj.getUserName().substring(0, obj.getUserName().length() - 3);
				username_txt.setText(str + "***");
			}
			else
				username_txt.setText(obj.getUserName());
		}
		
		TextView userCompletionRate_txt = (TextView) view.findViewById(R.id.userScore_txt);
		// The label string is joined directly to the score with no separator.
		userCompletionRate_txt.setText(ctx.getString(R.string.lab_user_score)+obj.getScore());
		
		return view;
	}
}
