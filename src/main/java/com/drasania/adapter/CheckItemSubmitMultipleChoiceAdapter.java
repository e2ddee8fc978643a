/*
 * Renders each sub-option of a multiple-choice check item as a list row. The ArrayAdapter base
 * holds the list, and getView fills a recycled or newly inflated row with the option's name and a
 * checkbox that is ticked when the option's checked flag is "Y".
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class CheckItemSubmitMultipleChoiceAdapter  extends ArrayAdapter<CheckItemSubOptionBean> { 
    private Context ctx;  
    
    private LayoutInflater inflater;
	public CheckItemSubmitMultipleChoiceAdapter(Context context, int textViewResourceId, List<CheckItemSubOptionBean> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		inflater= LayoutInflater.from(ctx); 
	}
	
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = convertView; 
		if (view == null) { 
			view = inflater.inflate(R.layout.checkitem_submit_listchoice_multiplelistitem, parent,false); 
		} 
		CheckItemSubOptionBean menu = getItem(position); 
		
		TextView name=(TextView)view.findViewById(R.id.checkitem_submit_listchoice_listitem_name);
		TextView  desc=(TextView)view.findViewById(R.id.checkitem_submit_listchoice_listitem_desc);
		CheckBox  chkbox=(CheckBox ) view.findViewById(R.id.checkitem_submit_listchoice_listitem_checkbox); 
		
		name.setText(menu.getName());
		desc.setVisibility(View.GONE);
		
		// Both branches set the checkbox because a recycled row keeps the previous item's tick.
		// getChecked must be non-null, and any value other than the exact "Y", such as "N", clears
		// the box.
		if(menu.getChecked().equals("Y"))
			chkbox.setChecked(true);
		else
			chkbox.setChecked(false);
		return view; 
	} 

}
