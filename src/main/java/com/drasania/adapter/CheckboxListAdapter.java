/*
 * Lists dictionary entries as checkboxes, each labelled with the entry's child name and ticked
 * when its checked flag is "Y". getView reuses convertView when it is given and inflates the row
 * layout otherwise.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class CheckboxListAdapter  extends ArrayAdapter<DictionaryDataModel> { 
    private Context ctx;  
    
    private LayoutInflater inflater;
	public CheckboxListAdapter(Context context, int textViewResourceId, List<DictionaryDataModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		inflater= LayoutInflater.from(ctx); 
	}
	
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = convertView; 
		if (view == null) { 
			view = inflater.inflate(R.layout.listview_checkbox_item, parent,false); 
		} 
		DictionaryDataModel obj = getItem(position); 
		// Tagging the row with its model lets code that has only the row view get back its entry.
		view.setTag(obj);
		
		CheckBox   cb1             =(CheckBox)view.findViewById(R.id.cb1);
		cb1.setText(obj.getChildName());
		// Unchecking in the else branch clears the state left on a recycled row.
		if(obj.getChecked().equals("Y"))
		    cb1.setChecked(true);
		else
		    cb1.setChecked(false);
		
		return view; 
	} 

}
