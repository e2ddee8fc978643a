/*
 * Shows each check-in/out search result as a row with the person's name, the date, arrival and
 * leave times, and check-in and check-out counts. Date and times are cut from the timestamp
 * strings at fixed character positions. Labels come from string resources through getContext, so
 * no context field is kept.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_CheckinoutSearchResultBean;
import com.drasania.psicore.R;

import java.util.List;

public class PSI_CheckInOutSearchListAdapter extends ArrayAdapter<PSI_CheckinoutSearchResultBean>
{

	private LayoutInflater inflater;

	public PSI_CheckInOutSearchListAdapter(Context context, int textViewResourceId, List<PSI_CheckinoutSearchResultBean> objects)
	{
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			// Inflated without a parent, so the row's root layout params from XML are not applied.
			view = inflater.inflate(R.layout.psi_checkinoutsearch_listitem, null);
		}

		PSI_CheckinoutSearchResultBean menu = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.psi_checkinout_searchresult_name_textview);
		TextView date = (TextView) view.findViewById(R.id.psi_checkinout_searchresult_date_textview);
		TextView intime = (TextView) view.findViewById(R.id.psi_checkinout_searchresult_intime_textview);
		TextView outtime = (TextView) view.findViewById(R.id.psi_checkinout_searchresult_outtime_textview);
		TextView innum = (TextView) view.findViewById(R.id.psi_checkinout_searchresult_innum_textview);
		TextView outnum = (TextView) view.findViewById(R.id.psi_checkinout_searchresult_outnum_textview);
		
		name.setText(menu.getName());
		// Characters 0 to 9 give the date and everything from index 11 the time, so a "yyyy-MM-dd
		// HH:mm:ss" value splits into "yyyy-MM-dd" and "HH:mm:ss"; a start time shorter than 11
		// characters throws.
		date.setText(menu.getStarttime().substring(0,10));
		intime.setText(getContext().getResources().getString(R.string.psi_checkinoutsearch_arriveoutlet)+menu.getStarttime().substring(11));
		
		// The null check comes first so equals and length are never called on null. An end time
		// that is empty or at most 5 characters shows "-" after the label; otherwise the same
		// index-11 slice as the arrival time is used.
		if(menu.getEndtime()==null||menu.getEndtime().equals("")||menu.getEndtime().length()<=5)
		{
			outtime.setText(getContext().getResources().getString(R.string.psi_checkinoutsearch_leaveoutlet)+"-");
			
		}else
		{
			outtime.setText(getContext().getResources().getString(R.string.psi_checkinoutsearch_leaveoutlet)+menu.getEndtime().substring(11));
		}
		
		// toString is called on both counts, so each must be non-null.
		innum.setText(getContext().getResources().getString(R.string.psi_checkinoutsearch_checkinnum)+menu.getCheckinnum().toString());
		outnum.setText(getContext().getResources().getString(R.string.psi_checkinoutsearch_checkoutnum)+menu.getCheckoutnum().toString());
		return view;
	}

}
