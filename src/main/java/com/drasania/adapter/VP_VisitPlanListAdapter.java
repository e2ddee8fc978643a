/*
 * Lists visit-plan destinations. Each row shows a sequence number, code plus name, an address
 * taken from the bean's props, and a time line whose form depends on visit status. Row views are
 * recycled through convertView, which works because every row uses the same layout and all four
 * text views are set on each call.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.mpccore.R;
import com.drasania.utils.DestinationHelper;

import java.util.List;

/**
 *  VisitPlan: destinationuser list item adapter
 * 
 */
public class VP_VisitPlanListAdapter extends ArrayAdapter<VP_VisitPlanResultBean> {
	
	private LayoutInflater inflater;
	private Context ctx;
	
	public VP_VisitPlanListAdapter(Context context, int textViewResourceId,
			List<VP_VisitPlanResultBean> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;

		if (view == null) {
		    view = inflater.inflate(R.layout.vp_visitplan_listitem, parent, false);
		} 
		
		VP_VisitPlanResultBean outlet = getItem(position);
		
		TextView seqTextView = (TextView) view.findViewById(R.id.vp_visitplan_listitem_seq);
		TextView nameTextView = (TextView) view.findViewById(R.id.vp_visitplan_listitem_name);
		TextView codeTextView = (TextView) view.findViewById(R.id.vp_visitplan_listitem_code);
		TextView timesTextView = (TextView) view.findViewById(R.id.vp_visitplan_listitem_times);
		
		seqTextView.setText(outlet.getSeq() + ". ");
		nameTextView.setText(outlet.getDestinationCode() + " " + outlet.getDestinationName());
		// This field shows the destinationaddress property, not the destination code.
		codeTextView.setText(DestinationHelper.getPropByKey(outlet.getProps(), "destinationaddress"));

		// Start and end are read as "yyyy-MM-dd HH:mm..." strings: characters 0–10 give the date
		// and 11–16 give HH:mm, so each string must be at least 16 characters. Equal start and end
		// show only the date. Otherwise the row shows the date and a time range, e.g. starts at
		// 09:30 and ends at 11:00 give "<date>     09:30 - 11:00".
		if (outlet.getVisted().equals("Y")){
			if (outlet.getStartDatetime().equals(outlet.getEndDatetime())){
				timesTextView.setText(outlet.getStartDatetime().substring(0, 10));
			}else{
				timesTextView.setText(outlet.getStartDatetime().substring(0, 10) + "     " 
						 + outlet.getStartDatetime().substring(11, 16) + " - "
						 + outlet.getEndDatetime().substring(11, 16));
			}
		} else {
			// Unvisited rows with a start time show the date, the start HH:mm and the
			// uncompleted-status text. Without a start time the field is cleared, so a recycled
			// view keeps no old text.
			if (outlet.getStartDatetime()!= null){
			    timesTextView.setText(outlet.getStartDatetime().substring(0, 10) + "     " 
							 + outlet.getStartDatetime().substring(11, 16) + " - " 
							 + ctx.getString(R.string.mpc_check_status_uncomplete)
					  );
			}
			else {
				timesTextView.setText("");
			}
	  
		}
		
		return view;
	}

}
