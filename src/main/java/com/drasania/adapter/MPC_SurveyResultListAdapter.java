/*
 * Shows each batch result as one row labelled with its destination name, reusing a recycled row
 * when the list supplies one.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPC_SurveyResultListAdapter extends ArrayAdapter<MPC_CheckObjectBatchResultBean> {	
	private Context ctx;
	private LayoutInflater inflater;


	public MPC_SurveyResultListAdapter(Context context, int textViewResourceId, List<MPC_CheckObjectBatchResultBean> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View view = convertView;


		// Inflation happens only when no recycled row is given, and both ids looked up below must
		// exist in mpc_surveyresultlistitem.
		if (view == null) {			
			view = inflater.inflate(R.layout.mpc_surveyresultlistitem, parent, false);
		}

		MPC_CheckObjectBatchResultBean menu = getItem(position);

		TextView name = (TextView) view.findViewById(R.id.fb_listitem_name);
		TextView status = (TextView) view.findViewById(R.id.fb_listitem_status);

		name.setText(menu.getDestinationName());
		// The status field is cleared on every bind, so a recycled row never keeps text from the
		// item it showed before.
		status.setText("");

		return view;		
	}
}
