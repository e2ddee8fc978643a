/*
 * Renders visit-plan completion rows. Rows whose isGroup is "Y" show a localized KPI group header;
 * other rows show a localized KPI name with its value. The two row kinds use different layouts.
 * Each call inflates a new view, so a view of the other kind is never reused.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.VP_VisitPlanCompletionBean;
import com.drasania.mpccore.R;
import com.drasania.utils.MainMenuItemHelper;

import java.util.List;

public class VP_VisitPlanCompletionListAdapter extends ArrayAdapter<VP_VisitPlanCompletionBean>{
	
	private LayoutInflater inflater;
	
	public VP_VisitPlanCompletionListAdapter(Context context,
			int textViewResourceId, List<VP_VisitPlanCompletionBean> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		VP_VisitPlanCompletionBean rowObj = getItem(position);
		
		// getIsGroup must not be null. Only the exact value "Y" marks a header; any other string
		// is an item row.
		if (rowObj.getIsGroup().equals("Y")){
			view = inflater.inflate(R.layout.mpd_listheader, parent, false);
		} else {
			view = inflater.inflate(R.layout.vp_kpilist_item, parent, false);
		}
		
		if (rowObj.getIsGroup().equals("Y"))
		{
			TextView resultTextView = (TextView) view.findViewById(R.id.mpd_header_textview);
			resultTextView.setText(MainMenuItemHelper.getLocalValue(rowObj.getKpiGroup()));			
		}
		else
		{
			TextView kpiName = (TextView) view.findViewById(R.id.kpi_item_name);
			TextView kpiValue = (TextView) view.findViewById(R.id.kpi_item_value);
			kpiName.setText(MainMenuItemHelper.getLocalValue(rowObj.getKpiName()));			
			// The KPI value is shown as given, without the localization applied to the name and
			// group text.
			kpiValue.setText(rowObj.getKpiValue());
		}
		
        return view;
	}

}
