/*
 * Shows signed records as rows with the product, amount and unit, period and unit, rate,
 * distribution, start date and remark, plus a confirmation block with purchase and actual values.
 * The signed flag works two opposite switches: the delete button is visible only for unsigned
 * records and the confirm block only for signed ones. The model is stored as the tag of the row
 * and of the delete button, so a click handler can read the record back.
 */
package com.drasania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.model.SignedRecordModel;
import com.drasania.mpcontentcore.R;

import java.util.List;

public class SignedRecordListAdapter extends ArrayAdapter<SignedRecordModel> {
	private Context ctx;
	private LayoutInflater inflater;

	public SignedRecordListAdapter(Context context, int resource,
			List<SignedRecordModel> objects) {
		super(context, resource, objects);
		this.ctx = context;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_signed_record_item,
					parent, false);
		}
		SignedRecordModel obj = getItem(position);
		view.setTag(obj);

		TextView product_name_txt = (TextView) view
				.findViewById(R.id.product_name_txt);
		product_name_txt.setText(obj.getProductName());

		TextView amuont_txt = (TextView) view.findViewById(R.id.amuont_txt);
		// Amount and unit are joined by one space, so 5 with the unit name "box" gives "5 box";
		// the period line below is built the same way.
		amuont_txt.setText(obj.getAmount() + " " + obj.getUnitName());

		TextView period_txt = (TextView) view.findViewById(R.id.period_txt);
		period_txt
				.setText(obj.getPeriod() + " " + obj.getPeriodunitName());

		TextView rate_txt = (TextView) view.findViewById(R.id.rate_txt);
		// A percent sign is appended to the rate, so 3.5 shows as "3.5%".
		rate_txt.setText(obj.getRate() + "%");

		TextView distribution_name_txt = (TextView) view
				.findViewById(R.id.distribution_name_txt);
		distribution_name_txt.setText(obj.getDistributionName());

		TextView agreement_startdate_txt = (TextView) view
				.findViewById(R.id.agreement_startdate_txt);
		agreement_startdate_txt.setText(obj.getAgreementStartDate());

		TextView remark_txt = (TextView) view.findViewById(R.id.remark_txt);
		remark_txt.setText(obj.getRemark());

		ImageView delete_btn = (ImageView) view.findViewById(R.id.delete_btn);
		delete_btn.setTag(obj);
		// Both visibility branches are set on every bind because rows are recycled, and setting
		// only one would leave a previous record's state on the row.
		if (obj.isHasSigned()) {
			delete_btn.setVisibility(View.GONE);
		} else {
			delete_btn.setVisibility(View.VISIBLE);
		}

		LinearLayout confirm_lnl = (LinearLayout) view
				.findViewById(R.id.confirm_lnl);
		// The confirmation fields are filled only for signed records; for an unsigned record the
		// block is hidden and its old texts stay as they were, out of sight.
		if (obj.isHasSigned()) {
			confirm_lnl.setVisibility(View.VISIBLE);
			TextView purchase_type_txt = (TextView) view
					.findViewById(R.id.purchase_type_txt);
			purchase_type_txt.setText(obj.getPurchaseType());

			TextView purchase_date_txt = (TextView) view
					.findViewById(R.id.purchase_date_txt);
			purchase_date_txt.setText(obj.getPurchaseDate());

			TextView purchase_amount_txt = (TextView) view
					.findViewById(R.id.purchase_amount_txt);
			purchase_amount_txt.setText(obj.getPurchaseAmount());

			TextView real_amount_txt = (TextView) view
					.findViewById(R.id.real_amount_txt);
			real_amount_txt.setText(obj.getRealAmount());

			TextView real_agreement_startdate_txt = (TextView) view
					.findViewById(R.id.real_agreement_startdate_txt);
			real_agreement_startdate_txt.setText(obj.getRealAgreementStartDate());
			
			TextView agreement_enddate_txt = (TextView) view
					.findViewById(R.id.agreement_enddate_txt);
			agreement_enddate_txt.setText(obj.getAgreementEndDate());
			
			TextView signed_status_txt = (TextView) view
					.findViewById(R.id.signed_status_txt);
			signed_status_txt.setText(obj.getStatus());
			
			TextView real_remark_txt = (TextView) view
					.findViewById(R.id.real_remark_txt);
			real_remark_txt.setText(obj.getRealRemark());
		} else {
			confirm_lnl.setVisibility(View.GONE);
		}

		return view;
	}
}
