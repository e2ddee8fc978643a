/*
 * Builds one confirmation row per check item. The row layout is picked from the item type, then
 * the name, description and optional marker are filled in, and then a type-specific result area is
 * drawn. Pictures and signatures load a scaled bitmap from BaseApplication.IMAGE_BASE_PATH plus
 * the stored result. Y/N items show a switch image, and a tap on it flips the bean's result
 * through updateSwitchButtonValue. Every other type shows the result as text, or a hint icon when
 * the result is empty. Each getView call inflates a new row rather than reusing convertView, so a
 * row built for one type is never handed to another.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CommonMethod;

import java.util.List;

public class MPC_SurveyResultConfirmAdapter extends ArrayAdapter<MPC_CheckItemBean> {	
	private Context ctx;	
	private LayoutInflater inflater;
		
	public MPC_SurveyResultConfirmAdapter(Context context, int textViewResourceId, List<MPC_CheckItemBean> objects) {
		super(context, textViewResourceId, objects);		
		ctx = context;
		inflater = LayoutInflater.from(ctx);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
			
		View view;

		MPC_CheckItemBean menu = getItem(position);	
		// Type names are compared ignoring case, and date and any unrecognised type share the text
		// layout. The barcode layout must carry the text result and hint ids, because barcode
		// falls through to the text branch below.
		if (menu.getItemType().equalsIgnoreCase("picture")) {
			view = inflater.inflate(R.layout.mpc_checkitemlistitem_image, parent, false);
		}
		else if (menu.getItemType().equalsIgnoreCase("Y/N")) {
			view = inflater.inflate(R.layout.mpc_checkitemlistitem_switch, parent, false);
		}
		else if (menu.getItemType().equalsIgnoreCase("barcode")) {
			view = inflater.inflate(R.layout.mpc_checkitemlistitem_barcode, parent, false);
		}
		else if (menu.getItemType().equalsIgnoreCase("signature")) {
			view = inflater.inflate(R.layout.mpc_checkitemlistitem_signature, parent, false);
		}
		else if (menu.getItemType().equalsIgnoreCase("date")) {
			view = inflater.inflate(R.layout.mpc_checkitemlistitem_text, parent, false);
		}
		else {
			view = inflater.inflate(R.layout.mpc_checkitemlistitem_text, parent, false);
		}

		
		TextView name = (TextView) view.findViewById(R.id.mpc_checkitem_name);
		TextView desc = (TextView) view.findViewById(R.id.mpc_checkitem_desc);
		TextView optional = (TextView) view.findViewById(R.id.mpc_checkitem_name_optional);		
		
		
		name.setText(menu.getItemName());

		// A null or empty description is removed with GONE, so it takes no space in the row.
		if (menu.getItemDesc() == null || menu.getItemDesc().equals("")) {
			desc.setVisibility(View.GONE);
		}
		else {
			desc.setText(menu.getItemDesc());
			desc.setVisibility(View.VISIBLE);
		}
		
		// A null or "M" value leaves the marker as the layout defines it; any other value hides it
		// with INVISIBLE, which still reserves its space in the row.
		if (menu.getOptional() == null || menu.getOptional().equals("M")) {
		}
		else {
			// It's optional item.
			optional.setVisibility(View.INVISIBLE);
		}
		
		
		if (menu.getItemType().equalsIgnoreCase("picture")) {
			ImageView imageView = (ImageView) view.findViewById(R.id.mpc_checkitem_image_result);

			// An empty result leaves the image at the layout's default. Otherwise zoomBitmap loads
			// the file with R.drawable.mpc_stub_icon passed in, and a null bitmap also leaves the
			// default in place.
			if (menu.getResult() == null || menu.getResult().equals("")) {
			}
			else {
				
				Bitmap bitmap = CommonMethod.zoomBitmap(ctx, BaseApplication.IMAGE_BASE_PATH + menu.getResult(), R.drawable.mpc_stub_icon);
				if (bitmap != null)  
					imageView.setImageBitmap(bitmap);	

			}
		}
		else if (menu.getItemType().equalsIgnoreCase("Y/N")) {
			ImageView result = (ImageView) view.findViewById(R.id.mpc_checkitem_switch_result);

			// The click handler reads the row index back from this tag and passes it, with the
			// tapped view, to updateSwitchButtonValue.
			result.setTag(position);
			result.setOnClickListener(new View.OnClickListener() {
	             @Override
	             public void onClick(View v) {
	                 ImageView button = (ImageView)v;
	                 int position = (Integer)button.getTag();

	                 updateSwitchButtonValue(position, v);
	             }
			});			

			// Only an exact "Y" shows the yes image; null, "N" or any other value shows no.
			if (menu.getResult() != null && menu.getResult().equals("Y")) {
				result.setImageResource(R.drawable.switch_yes);
			}
			else {
				result.setImageResource(R.drawable.switch_no);
			}
		}
		else if (menu.getItemType().equalsIgnoreCase("signature")) {
			ImageView imageView1 = (ImageView) view.findViewById(R.id.mpc_checkitem_result_hint);
			ImageView imageView = (ImageView) view.findViewById(R.id.mpc_checkitem_image_result);

			// With no result the signature hint icon is shown and the image is hidden. With a
			// result the two swap, and the bitmap is loaded the same way as for pictures.
			if (menu.getResult() == null || menu.getResult().equals("")) {
				imageView1.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				imageView1.setImageResource(R.drawable.result_signature);
			}
			else {
				imageView1.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);

				if (menu.getResult() == null || menu.getResult().equals("")) {
				}
				else {
					
					Bitmap bitmap = CommonMethod.zoomBitmap(ctx, BaseApplication.IMAGE_BASE_PATH + menu.getResult(), R.drawable.mpc_stub_icon);
					if (bitmap != null)  
						imageView.setImageBitmap(bitmap);	


				}
			}
		}
		else {
			// Handles decimal, integer, radio, single-choice, multiple-choice, text, barcode, date
			// and any unlisted type. An unlisted type gets neither a hint icon nor result text
			// from the chains below.
			TextView result = (TextView) view.findViewById(R.id.mpc_checkitem_text_result);		
			ImageView imageView = (ImageView) view.findViewById(R.id.mpc_checkitem_result_hint);		

			if (menu.getResult() == null || menu.getResult().equals("")) {
				imageView.setVisibility(View.VISIBLE);
				result.setVisibility(View.GONE);

				if (menu.getItemType().equalsIgnoreCase("decimal"))
					imageView.setImageResource(R.drawable.result_decimal);
				else if (menu.getItemType().equalsIgnoreCase("integer")) 
					imageView.setImageResource(R.drawable.result_integer);
				else if (menu.getItemType().equalsIgnoreCase("radio") || menu.getItemType().equalsIgnoreCase("single-choice")) 
					imageView.setImageResource(R.drawable.result_radiobutton);
				else if (menu.getItemType().equalsIgnoreCase("multiple-choice")) 
					imageView.setImageResource(R.drawable.result_checkbox);
				else if (menu.getItemType().equalsIgnoreCase("text")) 
					imageView.setImageResource(R.drawable.result_text);
				else if (menu.getItemType().equalsIgnoreCase("barcode")) 
					imageView.setImageResource(R.drawable.result_barcode);
				else if (menu.getItemType().equalsIgnoreCase("date")) 
					imageView.setImageResource(R.drawable.result_date);
			}
			else {
				imageView.setVisibility(View.GONE);
				result.setVisibility(View.VISIBLE);

				if (menu.getItemType().equalsIgnoreCase("decimal") || menu.getItemType().equalsIgnoreCase("integer")) {
					result.setText(menu.getResult());
				}
				else if (menu.getItemType().equalsIgnoreCase("radio") || menu.getItemType().equalsIgnoreCase("single-choice")) {
					// For choice items, CheckItemHelper turns the stored result into display text
					// using the item's option beans, rather than showing it raw.
					result.setText(CheckItemHelper.getSingleSubOptionName(menu.getItemOptionBeans(), menu.getResult()));
				}
				else if (menu.getItemType().equalsIgnoreCase("multiple-choice")) {
					result.setText(CheckItemHelper.getMultipleSubOptionName(menu.getItemOptionBeans(), menu.getResult()));
				}
				else if (menu.getItemType().equalsIgnoreCase("text")) {
					result.setText(menu.getResult());
				}
				else if (menu.getItemType().equalsIgnoreCase("barcode")) {
					result.setText(menu.getResult());
				}
				else if (menu.getItemType().equalsIgnoreCase("date")) {
					result.setText(menu.getResult());
				}
			}		
			
			// Only a status of exactly "N" uses the not-done colour; null or any other status
			// counts as done.
			if (menu.getStatus() == null || !menu.getStatus().equals("N")) {
				result.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
			}
			else {
				result.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
			}

		}
		
		return view;		
	}
	
	
	/**
	 * Flips the Y/N result on the bean held in the adapter's list, so the change is seen by
	 * whoever owns that list. It also swaps the tapped image to match without rebuilding the row.
	 * For example, a current "Y" becomes "N", while null, "N" or anything else becomes "Y".
	 */
	private void updateSwitchButtonValue(int position, View view) {
		String isChecked = getItem(position).getResult();
		
		if (isChecked != null && isChecked.equals("Y") ) {
			getItem(position).setResult("N");
			((ImageView)view).setImageResource(R.drawable.switch_no);
		}
		else {
			getItem(position).setResult("Y");
			((ImageView)view).setImageResource(R.drawable.switch_yes);
		}
	}
	
}
