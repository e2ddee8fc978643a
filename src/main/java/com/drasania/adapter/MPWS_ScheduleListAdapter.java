/*
 * Drives an ExpandableListView in which each group is a label string and its children are
 * MPWS_ScheduleSubItem rows. The children are looked up in a map keyed by that same string. Group
 * order comes from the list and the map only supplies children, so a label with no map entry shows
 * as an empty group. Ids are plain positions and are not stable, so after a data change the list
 * rebinds by position.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drasania.model.MPWS_ScheduleSubItem;
import com.drasania.psicore.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 排班明细：每天一组，子项为上班状态、上下班时间和备注
 */
public class MPWS_ScheduleListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> group;
	private Map<String, ArrayList<MPWS_ScheduleSubItem>> childs;

	public MPWS_ScheduleListAdapter(Context context, ArrayList<String> group,
			Map<String, ArrayList<MPWS_ScheduleSubItem>> childs) {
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
		// A label with no entry in the map counts as zero children instead of failing.
		ArrayList<MPWS_ScheduleSubItem> list = childs.get(group.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this has no guard for a missing key. It is only reached for
		// child positions below the count, and that count is zero for such groups.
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
			view = inflater.inflate(R.layout.mpws_schedulelist_group, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.mpws_schedulelist_group_name);
		name.setText(group.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.mpws_schedule_listitem, parent, false);
		}
		// The child is fetched through getChild and cast, so the map values must hold
		// MPWS_ScheduleSubItem objects.
		MPWS_ScheduleSubItem item = (MPWS_ScheduleSubItem) getChild(groupPosition, childPosition);
		TextView name = (TextView) view.findViewById(R.id.schedule_listitem_name);
		TextView value = (TextView) view.findViewById(R.id.schedule_listitem_value);
		name.setText(item.getName());
		// 单选项显示选项名称，其它显示输入值
		if (item.getValueDesc() != null && !item.getValueDesc().equals("")) {
			// A null or empty valueDesc falls back to the raw value. For example, valueDesc ""
			// with value "09:00" shows 09:00.
			value.setText(item.getValueDesc());
		} else {
			value.setText(item.getValue());
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
