/*
 * Lays out IMEI search results in an ExpandableListView. Groups are product-name strings from a
 * list, and children are PSI_IMEISearchResultItemBean entries taken from a map by that name. Each
 * group header shows the name with its child count, and each child row shows the IMEI, its
 * date-time and its status. Positions serve as ids, and hasStableIds reports false.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drasania.model.PSI_IMEISearchResultItemBean;
import com.drasania.psicore.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按时段查询的IMEI：按产品名分组
 */
public class PSI_IMEISearchExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> group;
	private Map<String, ArrayList<PSI_IMEISearchResultItemBean>> childs;

	public PSI_IMEISearchExpandableListAdapter(Context context, ArrayList<String> group,
			Map<String, ArrayList<PSI_IMEISearchResultItemBean>> childs) {
		this.inflater = LayoutInflater.from(context);
		this.group = group;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A name missing from the map means zero children, so that group's header count also reads
		// 0.
		ArrayList<PSI_IMEISearchResultItemBean> list = childs.get(group.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null guard here. The view only asks for child positions below
		// getChildrenCount, so a group without a map entry is never reached.
		return childs.get(group.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.psi_imeisearchlist_group, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.psi_imeilist_group_name);
		TextView count = (TextView) view.findViewById(R.id.psi_imeilist_group_count);
		name.setText(group.get(groupPosition));
		// The count is recomputed from the map at each bind; for example, three beans under a name
		// show "3". String.valueOf is needed because setText(int) would treat the number as a
		// resource id.
		count.setText(String.valueOf(getChildrenCount(groupPosition)));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.psi_imeisearchbyperiod_listitem, parent, false);
		}
		PSI_IMEISearchResultItemBean item = (PSI_IMEISearchResultItemBean) getChild(groupPosition, childPosition);
		TextView code = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_code);
		TextView date = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_datetime);
		TextView status = (TextView) view.findViewById(R.id.psi_imeiscan_listitem_statusdesc);
		// All three fields are rewritten on every bind, so a recycled row never keeps text from an
		// earlier IMEI.
		code.setText(item.getImei());
		date.setText(item.getDatetime());
		status.setText(item.getStatus());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
