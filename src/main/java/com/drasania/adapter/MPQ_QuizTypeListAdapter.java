/*
 * Shows one row per check type, with a status icon and the type's name. Recycled row views are
 * reused, and each row is tagged with its bean so code holding the view can get it back through
 * getTag().
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPQ_QuizTypeListAdapter extends ArrayAdapter<MPC_CheckTypeItemBean> {
	private LayoutInflater inflater;
	private Context ctx;
	public MPQ_QuizTypeListAdapter(Context context, int resource,
			List<MPC_CheckTypeItemBean> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row view is refilled below; a new one is inflated only when none is offered.
		if (view == null) {
			view = inflater.inflate(R.layout.mpq_quiztypelistitem, parent,
					false);
		}
		
		MPC_CheckTypeItemBean obj = getItem(position);
		// The tag is replaced on every bind, so a recycled view always points at its current type
		// bean.
		view.setTag(obj);
		
		ImageView status_img = (ImageView)view.findViewById(R.id.status_img);
		// getStatus() must not be null; "N" shows the not-started icon and any other status shows
		// started.
		if(obj.getStatus().equals("N")){
			status_img.setImageResource(R.drawable.quiz_status_unstart);
		}else{
			status_img.setImageResource(R.drawable.quiz_status_started);
		}
		
		TextView typename_txt = (TextView)view.findViewById(R.id.typename_txt);
		typename_txt.setText(obj.getCheckTypeName());
		
		return view;
	}

}
