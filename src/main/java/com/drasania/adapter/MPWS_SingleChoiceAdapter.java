/*
 * Renders MPWS_SingleChoiceItemBean entries as rows with a caption and a radio button whose
 * checked state mirrors each bean's flag. The radio state is rebuilt from the bean on every
 * getView call, so a new selection only shows once the beans are updated and the list is redrawn.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.model.MPWS_SingleChoiceItemBean;
import com.drasania.psicore.R;

import java.util.List;

public class MPWS_SingleChoiceAdapter extends ArrayAdapter<MPWS_SingleChoiceItemBean>{
	private Context ctx;
	private LayoutInflater inflater;
	
	public MPWS_SingleChoiceAdapter(Context context, int textViewResourceId,
			List<MPWS_SingleChoiceItemBean> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view==null){
			view = this.inflater.inflate(R.layout.mpws_listchoice_singlelistitem, parent, false);
		}
		
		MPWS_SingleChoiceItemBean menu = (MPWS_SingleChoiceItemBean)this.getItem(position);
		TextView textCaption = (TextView)view.findViewById(R.id.mpws_listchoice_listitem_name);
		TextView textDesc = (TextView)view.findViewById(R.id.mpws_listchoice_listitem_desc);
		RadioButton radioButton = (RadioButton)view.findViewById(R.id.mpws_listchoice_listitem_radiobutton);
		
		textCaption.setText(menu.getName());
		// The description view is hidden on every row. In the check below, getChecked() must be
		// non-null, and only the exact string "Y" checks the radio button, so "y" or "N" leave it
		// unchecked.
		textDesc.setVisibility(View.GONE);
		
		// set input value
		if(menu.getChecked().equals("Y"))
			radioButton.setChecked(true);
		else
			radioButton.setChecked(false);
		
		return view;
	}
}
