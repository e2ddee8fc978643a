/*
 * Shows one customer per row from CustomerModel entries: a binding icon, a contact line, gender,
 * name, invitation and interview counts, deal stage, star level and a nested list of purchased
 * products. getView reuses convertView, so every field, including the nested product list, is
 * rewritten on each call. The call and records buttons carry the customer as their tag. The
 * show-more button carries total_lnl, which is set to GONE at the end of every bind, so each row
 * starts collapsed.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.model.CustomerModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;

import java.util.List;

public class MemberListAdapter extends ArrayAdapter<CustomerModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public MemberListAdapter(Context context, int textViewResourceId,
			List<CustomerModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null)
			v= this.inflater.inflate(R.layout.listview_members_item,parent,false);
		
		CustomerModel obj = this.getItem(position);
		v.setTag(obj);
		
		//设置是否绑定img
		ImageView bind_tag = (ImageView) v.findViewById(R.id.bind_tag);
		// A user_id of 0 selects the not-bound icon; any other value shows the bound icon.
		if(obj.getUser_id()==0)
			bind_tag.setImageResource(R.drawable.icon_not_bind_account);
		else
			bind_tag.setImageResource(R.drawable.icon_bind_account);
		//设置电话号码
		TextView telephone_txt = (TextView)v.findViewById(R.id.telephone_txt);
		// The contact line tries mobile phone, then email, then phone number, skipping null or
		// empty values; if none is set, the line is cleared.
		if(obj.getMobilePhone()!=null && !obj.getMobilePhone().equals(""))
			telephone_txt.setText(obj.getMobilePhone());
		else if (obj.getEmail()!=null && !obj.getEmail().equals(""))
			telephone_txt.setText(obj.getEmail());
		else if (obj.getPhoneNumber()!=null && !obj.getPhoneNumber().equals(""))
			telephone_txt.setText(obj.getPhoneNumber());
		else
			telephone_txt.setText("");
		
		//电话按钮
		ImageView call_btn = (ImageView)v.findViewById(R.id.call_btn);
		// Tagging the buttons with the customer lets code that holds only a button reach the row's
		// data through getTag.
		call_btn.setTag(obj);
		//查看记录按钮
		ImageView check_records_btn = (ImageView) v.findViewById(R.id.check_records_btn);
		check_records_btn.setTag(obj);
		
		//设置性别
		TextView customer_sex_txt = (TextView)v.findViewById(R.id.customer_sex_txt);
		// Only sex 1 picks sex_man; every other value, including 0, shows sex_woman.
		if(obj.getSex()==1)
			customer_sex_txt.setText(ctx.getResources().getString(R.string.sex_man));
		else
			customer_sex_txt.setText(ctx.getResources().getString(R.string.sex_woman));
		
		//设置客户姓名
		TextView customer_name_txt = (TextView)v.findViewById(R.id.customer_name_txt);
		customer_name_txt.setText(obj.getName());
		
		//邀约次数
		TextView inviteSum_txt = (TextView)v.findViewById(R.id.inviteSum_txt);
		if(obj.getInviteSum()==0)
			inviteSum_txt.setText(ctx.getResources().getString(R.string.lab_invitation)+"(0)、" );
		else
			inviteSum_txt.setText(ctx.getResources().getString(R.string.lab_invitation)+"("+obj.getInviteSum()+")、" );
		
		//面谈次数
		TextView interviewSum_txt = (TextView)v.findViewById(R.id.interviewSum_txt);
		if(obj.getInterviewSum()==0)
			interviewSum_txt.setText(ctx.getResources().getString(R.string.lab_interview)+"(0)、");
		else
			interviewSum_txt.setText(ctx.getResources().getString(R.string.lab_interview)+"("+obj.getInterviewSum()+")、");
		
		//成交进度阶段
		TextView finishedStep_txt = (TextView)v.findViewById(R.id.finishedStep_txt);
		// getFinishedStepName() must be non-null; an empty name shows the lab_finished_step
		// resource instead.
		if(obj.getFinishedStepName().equals(""))
			finishedStep_txt.setText(R.string.lab_finished_step);
		else
			finishedStep_txt.setText(obj.getFinishedStepName());
		
		//设置显示产品数量
		TextView product_count_txt = (TextView)v.findViewById(R.id.product_count_txt);
		// getPurchased() must be non-null here, because its size is read directly.
		product_count_txt.setText(String.valueOf(obj.getPurchased().size()));
		
		//全部lnl
		LinearLayout total_lnl = (LinearLayout) v.findViewById(R.id.total_lnl);
		
		//showmorebtn
		ImageView show_more_btn = (ImageView) v.findViewById(R.id.show_more_btn);
		show_more_btn.setTag(total_lnl);
		
		//填充客户产品列表
		LinearLayout product_list_lnl = (LinearLayout)v.findViewById(R.id.product_list_lnl);
		// Clearing first matters because the row may be recycled; without it, products from
		// earlier customers would pile up under this one.
		product_list_lnl.removeAllViews();
		if(obj.getPurchased()!=null && obj.getPurchased().size()>0){
			for(int i=0;i<obj.getPurchased().size();i++){
				//显示单个产品项
				LinearLayout prolnl = (LinearLayout)inflater.inflate(R.layout.listview_member_productlist_item, null);
				String temp = obj.getPurchased().get(i);
				TextView product_index_txt = (TextView)prolnl.findViewById(R.id.product_index_txt);
				product_index_txt.setText((i+1) +".");
				// Each purchased entry must yield at least two parts for the "[OF]" separator:
				// part 0 is the product name and part 1 the amount.
				String[] strs = OFUtils.breakStr2Array(temp, "[OF]");
				TextView product_name_txt = (TextView)prolnl.findViewById(R.id.product_name_txt);
				product_name_txt.setText(strs[0]+":");
				TextView product_amount_txt = (TextView)prolnl.findViewById(R.id.product_amount_txt);
				String amountStr = "("+strs[1]+")";
				// The amount is wrapped in parentheses and only the inner text gets the red span.
				// For strs[1] "3", the text is "(3)" of length 3, so red covers index 1 up to 2,
				// the digit alone.
				SpannableStringBuilder builder = new SpannableStringBuilder(amountStr);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#E50012"));
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#595959"));
				builder.setSpan(blueSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan, 1, amountStr.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(blueSpan, amountStr.length()-1, amountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				product_amount_txt.setText(builder);			
				product_list_lnl.addView(prolnl);
			}
		}
		
		TextView startlevel_txt = (TextView)v.findViewById(R.id.star_level_txt);
		// The level name is checked against the literal text "null" as well as Java null, and
		// either leaves the field blank.
		if(obj.getLevelName()!=null && !obj.getLevelName().equals("null"))
			startlevel_txt.setText(obj.getLevelName());
		else
			startlevel_txt.setText("");
		total_lnl.setVisibility(View.GONE);
		return v;
	}
}
