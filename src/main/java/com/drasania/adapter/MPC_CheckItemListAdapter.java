/*
 * Renders each check item as a list row whose layout and result display are chosen by the item's
 * type string, compared case-insensitively. getView first picks a layout, then fills the shared
 * name, description and mandatory-marker labels, then fills a type-specific result area: a scaled
 * picture, a Y/N switch image, a signature image or hint, or a text result with a hint icon. Y/N
 * rows get a click listener that calls updateSwitchButtonValue, which flips the bean's result
 * between "Y" and "N" and swaps the switch image without rebuilding the row.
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

public class MPC_CheckItemListAdapter extends ArrayAdapter<MPC_CheckItemBean> {
	private Context ctx;
	private LayoutInflater inflater;
	
	public MPC_CheckItemListAdapter(Context context, int textViewResourceId, List<MPC_CheckItemBean> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		inflater = LayoutInflater.from( ctx );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, because a recycled row
		// could carry another type's layout.
		View v;
		MPC_CheckItemBean menu = (MPC_CheckItemBean)getItem(position);
		if (menu.getItemType().equalsIgnoreCase("picture")) {
			v = inflater.inflate( R.layout.mpc_checkitemlistitem_image, parent, false );
		} else if (menu.getItemType().equalsIgnoreCase("Y/N")) {
			v = inflater.inflate( R.layout.mpc_checkitemlistitem_switch, parent, false );
		} else if (menu.getItemType().equalsIgnoreCase("barcode")) {
			v = inflater.inflate( R.layout.mpc_checkitemlistitem_barcode, parent, false );
		} else if (menu.getItemType().equalsIgnoreCase("signature")) {
			v = inflater.inflate( R.layout.mpc_checkitemlistitem_signature, parent, false );
		} else if (menu.getItemType().equalsIgnoreCase("date")) {
			// Date items share the text layout with every type not listed, such as decimal,
			// integer, choice, text and time.
			v = inflater.inflate( R.layout.mpc_checkitemlistitem_text, parent, false );
		} else {
			v = inflater.inflate( R.layout.mpc_checkitemlistitem_text, parent, false );
		}
		
		//judged the checkitem type of current item, set its corresponding view
		//all the checkitem menu has three labels, their value is should be set like blow
		TextView itemNameView = (TextView)v.findViewById(R.id.mpc_checkitem_name);
		TextView itemDescView = (TextView)v.findViewById(R.id.mpc_checkitem_desc);
		TextView itemNameOptionalView = (TextView)v.findViewById(R.id.mpc_checkitem_name_optional);
		itemNameView.setText(menu.getItemName());
		// A null or empty description removes the label entirely, so it takes no space in the row.
		if (menu.getItemDesc() == null || menu.getItemDesc().equals("")) {
			itemDescView.setVisibility(View.GONE);
		} else {
			itemDescView.setText(menu.getItemDesc());
			itemDescView.setVisibility(View.VISIBLE);
		}
		// The marker is hidden only when an optional code is present and differs from "M"; a null
		// code leaves the label as inflated. INVISIBLE keeps the label's space in the row.
		if (menu.getOptional() != null && !menu.getOptional().equals("M")) {
			itemNameOptionalView.setVisibility(View.INVISIBLE);
		}
		
		if (menu.getItemType().equalsIgnoreCase("picture")) {
			ImageView imageView = (ImageView)v.findViewById(R.id.mpc_checkitem_image_result);
			// A null or empty result leaves the layout's default image in place.
			if (menu.getResult() == null || menu.getResult().equals("")) {
				
			} else {
				// The stored result is appended to BaseApplication.IMAGE_BASE_PATH, so a result of
				// "a.jpg" loads IMAGE_BASE_PATH + "a.jpg"; a null bitmap also leaves the default
				// image.
				Bitmap tmpBitmap = CommonMethod.zoomBitmap(ctx, BaseApplication.IMAGE_BASE_PATH + menu.getResult(), R.drawable.mpc_stub_icon);
				if (tmpBitmap != null) {
					imageView.setImageBitmap(tmpBitmap);
				}
			}			
		} else if (menu.getItemType().equalsIgnoreCase("Y/N")) {
			ImageView switchView = (ImageView)v.findViewById(R.id.mpc_checkitem_switch_result);
			// The position is stored as the view's tag so the per-row listener can find its item
			// at click time.
			switchView.setTag(position);
			switchView.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer)((ImageView)v).getTag();
					updateSwitchButtonValue(tag,v); 
				}
			});
			// Any result other than exactly "Y", including null, shows the off image.
			if (menu.getResult() == null || !menu.getResult().equals("Y")) {
				switchView.setImageResource(R.drawable.switch_no);
			} else {
				switchView.setImageResource(R.drawable.switch_yes);
			}
		} else if(menu.getItemType().equalsIgnoreCase("signature")) {
			ImageView hintView = (ImageView)v.findViewById(R.id.mpc_checkitem_result_hint);
			ImageView imageView = (ImageView)v.findViewById(R.id.mpc_checkitem_image_result);
			// Without a result the signature hint icon replaces the image; with one, the saved
			// image is loaded the same way as for pictures.
			if (menu.getResult() == null || menu.getResult().equals("")) {
				hintView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				hintView.setImageResource(R.drawable.result_signature);
			} else {
				hintView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				if (menu.getResult() == null || menu.getResult().equals("")) {
					
				} else {
					Bitmap tmpBitmap = CommonMethod.zoomBitmap(ctx, BaseApplication.IMAGE_BASE_PATH + menu.getResult(), R.drawable.mpc_stub_icon);
					if (tmpBitmap != null) {
						imageView.setImageBitmap(tmpBitmap);
					}
				}
			}
		} else {
			// Every other type, barcode included despite its own layout, is looked up for both a
			// text result view and a hint icon.
			TextView resultTextView = (TextView)v.findViewById(R.id.mpc_checkitem_text_result);  
			ImageView hintView = (ImageView)v.findViewById(R.id.mpc_checkitem_result_hint);
			if (menu.getResult() == null || menu.getResult().equals("")) {
				hintView.setVisibility(View.VISIBLE);
				resultTextView.setVisibility(View.GONE);
				// Each type gets its own hint icon; time reuses the date icon, and an unlisted
				// type keeps the layout's default hint.
				if (menu.getItemType().equalsIgnoreCase("decimal")) {
					hintView.setImageResource(R.drawable.result_decimal);
				} else if (menu.getItemType().equalsIgnoreCase("integer")) {
					hintView.setImageResource(R.drawable.result_integer);
				} else if(menu.getItemType().equalsIgnoreCase("radio") ||
						menu.getItemType().equalsIgnoreCase("single-choice")) {
					hintView.setImageResource(R.drawable.result_radiobutton);
				} else if(menu.getItemType().equalsIgnoreCase("multiple-choice")) {
					hintView.setImageResource(R.drawable.result_checkbox);
				}else if(menu.getItemType().equalsIgnoreCase("text")) {
					hintView.setImageResource(R.drawable.result_text);
				}else if(menu.getItemType().equalsIgnoreCase("barcode")) {
					hintView.setImageResource(R.drawable.result_barcode);
				}else if(menu.getItemType().equalsIgnoreCase("date")) {
					hintView.setImageResource(R.drawable.result_date);
				}else if(menu.getItemType().equalsIgnoreCase("time")) {
					hintView.setImageResource(R.drawable.result_date);
				}
			} else {
				hintView.setVisibility(View.GONE);
				resultTextView.setVisibility(View.VISIBLE);
				// Choice types show option names that CheckItemHelper resolves from the stored
				// result and the item's option beans; numeric, text, barcode, date and time types
				// show the raw result, and an unlisted type leaves the text as inflated.
				if (menu.getItemType().equalsIgnoreCase("decimal") || 
						menu.getItemType().equalsIgnoreCase("integer")) {
					resultTextView.setText(menu.getResult());
				} else if (menu.getItemType().equalsIgnoreCase("radio") || 
						menu.getItemType().equalsIgnoreCase("single-choice")) {
					resultTextView.setText(CheckItemHelper.getSingleSubOptionName(menu.getItemOptionBeans(), menu.getResult()));
				} else if (menu.getItemType().equalsIgnoreCase("multiple-choice")) {
					resultTextView.setText(CheckItemHelper.getMultipleSubOptionName(menu.getItemOptionBeans(), menu.getResult()));
				} else if (menu.getItemType().equalsIgnoreCase("text")) {
					resultTextView.setText(menu.getResult());
				} else if (menu.getItemType().equalsIgnoreCase("barcode")) {
					resultTextView.setText(menu.getResult());
				} else if (menu.getItemType().equalsIgnoreCase("date")) {
					resultTextView.setText(menu.getResult());
				} else if (menu.getItemType().equalsIgnoreCase("time")) {
					resultTextView.setText(menu.getResult());
				}
			}
			// Status "N" colours the result as not done; null or any other status uses the done
			// colour.
			if (menu.getStatus() != null && menu.getStatus().equals("N")) {
				resultTextView.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
			} else 
			{
				resultTextView.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
			}
		}
	    return v;
	}
	
	/**
	 * update  swtich button's value
	 * @param position switch button's position
	 * @param view switch button view
	 */
	private void updateSwitchButtonValue(int position, View view) {
		// The toggle writes through getItem, so it changes the item object held by the adapter; a
		// null or non-"Y" result becomes "Y", and "Y" becomes "N".
		String currentValue = this.getItem(position).getResult();
		if (currentValue != null && currentValue.equals("Y")) {
			this.getItem(position).setResult("N");
			((ImageView)view).setImageResource(R.drawable.switch_no);
		} else {
			this.getItem(position).setResult("Y");
			((ImageView)view).setImageResource(R.drawable.switch_yes);
		}
	}
}
