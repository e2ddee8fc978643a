/*
 * Shows one row per check object, with a status icon and the object's name. Recycled row views are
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

import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.mpccore.R;

import java.util.List;

public class MPQ_QuizObjectListAdapter extends ArrayAdapter<MPC_CheckObjectBean> {
	private LayoutInflater inflater;
	private Context ctx;
	public MPQ_QuizObjectListAdapter(Context context, int resource,
			List<MPC_CheckObjectBean> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row view is refilled below; a new one is inflated only when none is offered.
		if (view == null) {
			view = inflater.inflate(R.layout.mpq_quizobjectlistitem, parent,
					false);
		}
		
		MPC_CheckObjectBean obj = getItem(position);
		// The tag is replaced on every bind, so a recycled view always points at its current bean.
		view.setTag(obj);
		
		ImageView status_img = (ImageView)view.findViewById(R.id.status_img);
		// getStatus() must not be null; "N" shows the not-started icon and any other status shows
		// started.
		if(obj.getStatus().equals("N")){
			status_img.setImageResource(R.drawable.quiz_status_unstart);
		}else{
			status_img.setImageResource(R.drawable.quiz_status_started);
		}
		
		TextView objectname_txt = (TextView)view.findViewById(R.id.objectname_txt);
		objectname_txt.setText(obj.getObjName());
		
		return view;
	}

}
