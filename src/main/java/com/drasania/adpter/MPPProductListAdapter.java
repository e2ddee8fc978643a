/*
 * Lists payment products with a name, a price line (label, price and currency) and a radio button
 * that reflects each product's checked flag. Row views are recycled through convertView.
 */
package com.drasania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.model.MPPProductModel;
import com.drasania.mplcore.R;

import java.util.List;

/**
 * MPP: payment_productlist_item adapter
 * 
 */

public class MPPProductListAdapter extends  ArrayAdapter<MPPProductModel>{

	private LayoutInflater inflater;
	private Context ctx;

	public MPPProductListAdapter(Context context, int textViewResourceId,
			List<MPPProductModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate(R.layout.payment_productlist_item, parent, false);
		}
		MPPProductModel menu = getItem(position);
		
		TextView name = (TextView) view.findViewById(R.id.payment_product_listitem_name);
		TextView price = (TextView) view.findViewById(R.id.payment_product_listitem_price);
        RadioButton radioButton = (RadioButton)view.findViewById(R.id.payment_product_listitem_radiobutton);

		name.setText(menu.getName());
		// Price and currency are joined with no space, e.g. price 9.9 and currency USD give
		// "<label>: 9.9USD".
		price.setText(ctx.getText(R.string.pay_orderreview_productprice)+": "
					+menu.getPrice()+menu.getCurrency());
		// getChecked must not be null, and only "Y" checks the button. Both branches set the
		// state, so a recycled row never keeps another product's selection.
		if (menu.getChecked().equals("Y")){
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
		
		return view;
		
	}

}
