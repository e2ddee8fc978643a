/*
 * Lists the sample IMEIs of product prototypes, showing IMEI, remark and status text with a delete
 * button on each row. The row layout is the resource id given to the constructor, so that layout
 * must contain imei_txt, remark_txt, imei_type_txt and del_imei_btn.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drasania.model.PSI_ProductPrototypeBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_CheckPhoneSampleImeiAdapter extends ArrayAdapter<PSI_ProductPrototypeBean>
{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept because the layout id held by ArrayAdapter is private.
	 */
	private int resource;
	
	public PSI_CheckPhoneSampleImeiAdapter(Context context, int resource, List<PSI_ProductPrototypeBean> objects)
	{
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	
    	if(view == null) {
    		view = inflater.inflate(resource, null);
    	}
    	
    	PSI_ProductPrototypeBean obj = getItem(position);


    	TextView imei_txt = (TextView) view.findViewById(R.id.imei_txt);
    	TextView remark_txt = (TextView) view.findViewById(R.id.remark_txt);
    	TextView imei_type_txt = (TextView) view.findViewById(R.id.imei_type_txt);
    	Button del_imei_btn = (Button) view.findViewById(R.id.del_imei_btn);
    	// The tag is the position, not the bean, so a click handler must look the item up in the
    	// current list, and indexes shift once an entry is removed.
    	del_imei_btn.setTag(position);
    	
    	// equals is called on getIslocal, so it must be non-null; both branches set a colour so a
    	// recycled row never keeps the previous one.
    	if (obj.getIslocal().equals("1")) {
			imei_txt.setTextColor(Color.parseColor("#ff0000"));
		} else {
			imei_txt.setTextColor(Color.parseColor("#000000"));
		}
    	
    	imei_txt.setText(obj.getImei());

    	remark_txt.setText(obj.getRemark());

    	// The constant comes first, so a null status takes the second label instead of throwing.
    	if ("1".equals(obj.getStatus())) {
    		imei_type_txt.setText(context.getString(R.string.managematerail_imei_status));
    	} else {
    		imei_type_txt.setText(context.getString(R.string.managematerail_imei_status2));
		}
    	
        return view;
    }

}
