/*
 * Lists LeaveInfoBean leave requests. Each row shows a status color bar, the applicant name, the
 * request time, the leave date range, the leave type with an optional reason, the approval status
 * text and a cancel button. The leave status is a string code compared with "1" to "4", and it
 * drives the bar color, the status label and whether cancel is shown.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasania.model.LeaveInfoBean;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class MyLeavelApplyListAdapter extends ArrayAdapter<LeaveInfoBean>{
	private Context ctx;
	private LayoutInflater inflater;

	public MyLeavelApplyListAdapter(Context context, int resource,
			List<LeaveInfoBean> objects) {
		super(context, resource, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LeaveInfoBean item = this.getItem(position);
		if(view == null){
			view =  this.inflater.inflate(R.layout.listview_my_leave_apply_item, parent, false);
		}
		TextView status_line = (TextView)view.findViewById(R.id.status_line);
		// Status "1" and status "4" each get their own bar color; every other value, including
		// null, gets the third color.
		if(item.getLeavestatus()!=null && "1".equals(item.getLeavestatus()))
			status_line.setBackgroundColor(Color.parseColor("#FCD052"));
		else if(item.getLeavestatus() !=null && "4".equals(item.getLeavestatus()))
			status_line.setBackgroundColor(Color.parseColor("#666666"));
		else
			status_line.setBackgroundColor(Color.parseColor("#75944F"));
		//姓名
		TextView name_txt = (TextView)view.findViewById(R.id.name_txt);
		name_txt.setText(item.getUsername());
		//申请时间
		TextView rowversion_txt = (TextView)view.findViewById(R.id.rowversion_txt);
		rowversion_txt.setText(item.getLeaverowversion());
		//请假起止时间
		TextView leaveldate_txt = (TextView)view.findViewById(R.id.leaveldate_txt);
		// Start and end dates are joined with "  ~  " by string concatenation, so a null side
		// appears as the text "null".
		leaveldate_txt.setText(item.getStartdate()+"  ~  "+item.getEnddate());
		//请假类型和原因
		TextView leaveldesc_txt = (TextView)view.findViewById(R.id.leaveldesc_txt);
		// The reason is dropped when it is null, empty or the literal "null", which leaves just
		// the type description; otherwise the row reads "type: reason".
		if(item.getLeavedesc()==null || "".equals(item.getLeavedesc()) || "null".equals(item.getLeavedesc()))
			leaveldesc_txt.setText(item.getLeavetypedesc());
		else
			leaveldesc_txt.setText(item.getLeavetypedesc()+": "+item.getLeavedesc());
		//审批状态
		TextView approve_status_txt = (TextView)view.findViewById(R.id.approve_status_txt);
		// Codes "1" to "4" map in order to lab_status_wait_approve, lab_status_canceled,
		// lab_status_approved and lab_status_unapproved. Any other value, including null, leaves
		// the text unchanged.
		if(item.getLeavestatus()!=null && "1".equals(item.getLeavestatus()))
			approve_status_txt.setText(ctx.getResources().getString(R.string.lab_status_wait_approve));
		else if(item.getLeavestatus()!=null && "2".equals(item.getLeavestatus()))
			approve_status_txt.setText(ctx.getResources().getString(R.string.lab_status_canceled));
		else if(item.getLeavestatus()!=null && "3".equals(item.getLeavestatus()))
			approve_status_txt.setText(ctx.getResources().getString(R.string.lab_status_approved));
		else if(item.getLeavestatus()!=null && "4".equals(item.getLeavestatus()))
			approve_status_txt.setText(ctx.getResources().getString(R.string.lab_status_unapproved));
		//cancel_btn
		TextView cancel_btn = (TextView)view.findViewById(R.id.cancel_btn);
		// The cancel button carries its item as the tag and is shown only for status "1", the same
		// code that gets the wait_approve label and its own bar color.
		cancel_btn.setTag(item);
		if(item.getLeavestatus()!=null && "1".equals(item.getLeavestatus()))
			cancel_btn.setVisibility(View.VISIBLE);
		else
			cancel_btn.setVisibility(View.GONE);
		return view;
	}

}
