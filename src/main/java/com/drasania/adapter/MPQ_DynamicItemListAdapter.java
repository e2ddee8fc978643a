/*
 * Turns a list of dynamic check items into list rows. Each item is either a group header or a
 * field row, and a field row's layout is picked from its input type: picture, signature, Y/N
 * switch, barcode, or the text layout for everything else. A field row gets a label, an optional
 * description, a must-input marker and a result area. What the result area shows depends on the
 * input type and on whether a value is stored: formatted text, a hint icon, a switch image, a
 * local signature bitmap, or a picture loaded with Universal Image Loader. Editing is allowed only
 * when the adapter-wide isEditable flag and the item's own flag are both true. Tapping a switch
 * writes "Y" or "N" back into the item through updateSwitchButtonValue, so the backing list holds
 * the edited value.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.common.BaseApplication;
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CommonMethod;

import java.util.List;

public class MPQ_DynamicItemListAdapter extends ArrayAdapter<MPQ_DynamicItemBean> {
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Display settings passed to ImageLoader only when a picture value is a remote URL.
	 */
	private DisplayImageOptions options;
	/**
	 * The constructor always overwrites this value; it is combined with each item's own editable
	 * flag.
	 */
	private boolean isEditable = true;
	public MPQ_DynamicItemListAdapter(Context context, int textViewResourceId,
			List<MPQ_DynamicItemBean> objects, boolean isEditable, DisplayImageOptions options) {
		super(context, textViewResourceId, objects);
		this.ctx = context;
		this.options = options;
		this.isEditable = isEditable;
		inflater = LayoutInflater.from(ctx);
	}
	
	//必填项显示规则：必填项并且动作可编辑，才显示为必填
	private boolean shouldShowMustInputFlag(MPQ_DynamicItemBean obj){
		// A null optional value counts as not required; the marker needs exactly "M" plus both
		// editable flags.
		if(obj.getOptional() != null && obj.getOptional().equals("M") && isEditable && obj.isEditable()){
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Both branches below replace this with a newly inflated view, so a recycled row never
		// carries state from another item.
		View view = convertView;
		final MPQ_DynamicItemBean obj = getItem(position);

		// getIsGroup() is dereferenced with no null check, so every item must supply it; "Y"
		// selects the header layout.
		if (obj.getIsGroup().equals("Y")) {
			view = inflater.inflate(R.layout.mpc_checkitem_group, parent,
					false);
			TextView item_group = (TextView) view
					.findViewById(R.id.mpc_checkitem_groupname);
			// A null label, an empty one, or the literal text "null" falls back to the localized
			// "others" group name.
			if (obj.getProplabel() == null || "".equals(obj.getProplabel()) || "null".equals(obj.getProplabel())) {
				item_group.setText(ctx.getResources().getString(
						R.string.group_name_others));
			} else {
				item_group.setText(obj.getProplabel());
			}

			// A header whose key is "blank" gets a white background; every other header gets the
			// menu group colour.
			if (obj.getPropkey().equals("blank")) {
				item_group.setBackgroundColor(ctx.getResources().getColor(
						R.color.white));
			} else {
				item_group.setBackgroundColor(ctx.getResources().getColor(
						R.color.menu_group_bgcolor));
			}
		} else {
			// Matching ignores case; any type not listed here, such as select, date or range, uses
			// the text layout, which must contain the result text view and hint image used later.
			if (obj.getInputtype().equalsIgnoreCase("picture")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_image,
						parent, false);
			} else if (obj.getInputtype().equalsIgnoreCase("signature")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_signature,
						parent, false);
			} else if (obj.getInputtype().equalsIgnoreCase("Y/N")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_switch,
						parent, false);
			}else if (obj.getInputtype().equalsIgnoreCase("barcode")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_barcode,
						parent, false);
			} else {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_text,
						parent, false);
			} 
			
			
			// A hidden item is still inflated and filled in, but takes no space in the list.
			if(obj.isHidden()){
				view.setVisibility(View.GONE);
			}

			TextView name = (TextView) view
					.findViewById(R.id.mpc_checkitem_name);
			name.setTextColor(Color.parseColor("#515151"));
			name.setTextSize(18);
			TextView desc = (TextView) view
					.findViewById(R.id.mpc_checkitem_desc);
			TextView optional = (TextView) view
					.findViewById(R.id.mpc_checkitem_name_optional);

			name.setText(obj.getProplabel());
			// The same null, empty or "null" rule as for group labels decides whether the
			// description is shown.
			if (obj.getPropdesc() == null || obj.getPropdesc().equals("")  || "null".equals(obj.getPropdesc())) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setText(obj.getPropdesc());
				desc.setVisibility(View.VISIBLE);
			}
			if (shouldShowMustInputFlag(obj)) {
				optional.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space reserved in the layout.
				optional.setVisibility(View.INVISIBLE);
			}
			if (!obj.getInputtype().equalsIgnoreCase("picture")) {
				if (obj.getInputtype().equalsIgnoreCase("Y/N")) {
					final ImageView result = (ImageView) view
							.findViewById(R.id.mpc_checkitem_switch_result);
					// The row position is stored on the view so the click handler can find the
					// item through getItem.
					result.setTag(position);
					// With no listener, a read-only switch just shows its state and ignores taps.
					if(isEditable && obj.isEditable()){
						result.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								int index = (Integer) ((ImageView) view).getTag();
								updateSwitchButtonValue(index, view, obj.getPropkey());
							}

						});
					}
					
					result.setImageResource(R.drawable.switch_on);
					// Only an exact "Y" shows the on image; null, "N" or any other value shows
					// off.
					if(obj.getPropvalue()!=null && obj.getPropvalue().equals("Y")){
						result.setImageResource(R.drawable.switch_on);
					}else{
						result.setImageResource(R.drawable.switch_off);
					}
				} else if (obj.getInputtype().equalsIgnoreCase("signature")) {
					ImageView hintImageView = (ImageView) view
							.findViewById(R.id.mpc_checkitem_result_hint);
					ImageView imageView = (ImageView) view
							.findViewById(R.id.mpc_checkitem_image_result);
					// With no signature stored, the hint icon is shown in place of the image;
					// otherwise the file named by the value is read from IMAGE_BASE_PATH.
					if (obj.getPropvalue() == null
							|| obj.getPropvalue().equals("")) {
						hintImageView.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
						hintImageView.setImageResource(R.drawable.result_signature);
					} else {
						hintImageView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						if (obj.getPropvalue() != null
								&& !obj.getPropvalue().equals("")) {
							Bitmap bitmap = CommonMethod.zoomBitmap(ctx,
									BaseApplication.IMAGE_BASE_PATH
											+ obj.getPropvalue(),
									R.drawable.mpc_stub_icon);
							// If zoomBitmap returns null, the image view keeps whatever the layout
							// gives it.
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				}
				 else {
					TextView result = (TextView) view
							.findViewById(R.id.mpc_checkitem_text_result);
					ImageView hintImageView = (ImageView) view
							.findViewById(R.id.mpc_checkitem_result_hint);
					if (obj.getPropvalue() != null
							&& !obj.getPropvalue().equals("")) {
						hintImageView.setVisibility(View.GONE);
						result.setVisibility(View.VISIBLE);
						// The default is one line; checkbox widens this to 20 and text to 5.
						result.setMaxLines(1);
						
						if (obj.getInputtype().equalsIgnoreCase("select")) {
							// A select value is shown as its option's name, looked up in the
							// item's option list.
							result.setText(CheckItemHelper.getSingleSubOptionName(obj.getItemOptionBeans(), obj.getPropvalue()));
						} else if (obj.getInputtype().equalsIgnoreCase("checkbox")) {
							result.setMaxLines(20);
							result.setText(CheckItemHelper.getMultipleSubOptionName(obj.getItemOptionBeans(), obj.getPropvalue()));
						} else if (obj.getInputtype().equalsIgnoreCase("text")) { 
							result.setMaxLines(5);
							String propValue = obj
									.getPropvalue();
							result.setText(propValue);
						}else if (obj.getInputtype().equalsIgnoreCase("input")) {
							result.setText(obj.getPropvalue());
						}else if (obj.getInputtype().equalsIgnoreCase("barcode")) {
							result.setText(obj.getPropvalue());
						}else if (obj.getInputtype().equalsIgnoreCase("date")) {
							result.setText(obj.getPropvalue());
						}else if (obj.getInputtype().equalsIgnoreCase("time")) {
							result.setText(obj.getPropvalue());
						}else if (obj.getInputtype().equalsIgnoreCase("datetime")) {
							result.setText(obj.getPropvalue());
						}else if (obj.getInputtype().equalsIgnoreCase("range")) {
							// The value must contain '[' and ']'. The text before the first '['
							// and the text after the first ']' are joined with "--". For example,
							// "10[~]20" gives index1 2 and index2 4, so "10" and "20" become
							// "10--20".
							int index1 = obj.getPropvalue().indexOf("[");
							int index2 = obj.getPropvalue().indexOf("]");
							String str1 = obj.getPropvalue()
									.substring(0, index1);
							String str2 = obj.getPropvalue().substring(
									index2 + 1);

							String value = str1 + "--" + str2;
							result.setText(value);
						}else if (obj.getInputtype().equalsIgnoreCase("richrange")) {
							int index1 = obj.getPropvalue().indexOf("[");
							int index2 = obj.getPropvalue().indexOf("]");
							String str1 = obj.getPropvalue()
									.substring(0, index1);
							String str2 = obj.getPropvalue().substring(
									index2 + 1);

							String value = str1 + "--" + str2;
							result.setText(value);
						}else if (obj.getInputtype().equalsIgnoreCase("daterange")) {
							// Two characters are dropped at the start and two after ']'. For
							// example, "ab12[-]cd34" gives index1 4 and index2 6; substring(2,4)
							// is "12" and substring(9) is "34", so the result is "12--34".
							int index1 = obj.getPropvalue().indexOf("[");
							int index2 = obj.getPropvalue().indexOf("]");
							String str1 = obj.getPropvalue()
									.substring(2, index1);
							String str2 = obj.getPropvalue().substring(
									index2 + 3);

							String value = str1 + "--" + str2;
							result.setText(value);
						}else if (obj.getInputtype().equalsIgnoreCase("timerange")) {
							int index1 = obj.getPropvalue().indexOf("[");
							int index2 = obj.getPropvalue().indexOf("]");
							String str1 = obj.getPropvalue()
									.substring(0, index1);
							String str2 = obj.getPropvalue().substring(
									index2 + 1);

							String value = str1 + "--" + str2;
							result.setText(value);
						}else if (obj.getInputtype().equalsIgnoreCase("datetimerange")) {
							// This is parsed the same way as daterange, skipping two leading
							// characters and two after ']'.
							int index1 = obj.getPropvalue().indexOf("[");
							int index2 = obj.getPropvalue().indexOf("]");
							String str1 = obj.getPropvalue()
									.substring(2, index1);
							String str2 = obj.getPropvalue().substring(
									index2 + 3);

							String value = str1 + "--" + str2;
							result.setText(value);
						} else if (obj.getInputtype().equalsIgnoreCase("location")) {
							if(obj.getPropvalue() != null && !obj.getPropvalue().equals("")){
								// The stored location is not displayed; any non-empty value just
								// shows the fixed success string.
								result.setText(R.string.positioning_success);
							}
						} else if (obj.getInputtype().equalsIgnoreCase("freetimeofweek")) {
							if(obj.getPropvalue() != null && !obj.getPropvalue().equals("")){
								// Only the exact value "7777777" shows a label; any other
								// non-empty value leaves the text blank.
								if(obj.getPropvalue().equals("7777777")){
									result.setText("不限时间");
								}else{
									result.setText("");
								}
							}
						}
					} else {
						// With no value, the hint is hidden and the result kept visible. Each type
						// still sets a hint image, but only location shows the hint again and
						// hides the result.
						hintImageView.setVisibility(View.GONE);
						result.setVisibility(View.VISIBLE);
						if (obj.getInputtype().equalsIgnoreCase("decimal")) {
							hintImageView
									.setImageResource(R.drawable.result_decimal);
						} else if (obj.getInputtype().equalsIgnoreCase(
								"integer")) {
							hintImageView
									.setImageResource(R.drawable.result_integer);
						} else if (obj.getInputtype().equalsIgnoreCase("select")) {
							hintImageView
									.setImageResource(R.drawable.result_radiobutton);
						} else if (obj.getInputtype().equalsIgnoreCase(
								"checkbox")) {
							// A read-only checkbox with no value shows neither a hint nor a
							// result, but the hint's space is kept.
							if(isEditable && obj.isEditable()){
								hintImageView
								.setImageResource(R.drawable.result_checkbox);
							}else{
								hintImageView.setVisibility(View.INVISIBLE);
							}
						} else if (obj.getInputtype().equalsIgnoreCase("text")) {
							hintImageView
									.setImageResource(R.drawable.result_text);
							hintImageView
							.setVisibility(View.GONE);
							result.setVisibility(View.VISIBLE);
						}else if (obj.getInputtype().equalsIgnoreCase("input")) {
							hintImageView
							.setImageResource(R.drawable.result_text);
						}else if (obj.getInputtype().equalsIgnoreCase("barcode")) {
							hintImageView
							.setImageResource(R.drawable.result_barcode);
						}else if (obj.getInputtype().equalsIgnoreCase("date")) {
							hintImageView
							.setImageResource(R.drawable.result_date);
						}else if (obj.getInputtype().equalsIgnoreCase("time")) {
							hintImageView
							.setImageResource(R.drawable.result_date);
						}else if (obj.getInputtype().equalsIgnoreCase("datetime")) {
							hintImageView
							.setImageResource(R.drawable.result_date);
						}else if (obj.getInputtype().equalsIgnoreCase("range")) {
							hintImageView
							.setImageResource(R.drawable.result_text);
						}else if (obj.getInputtype().equalsIgnoreCase("richrange")) {
							hintImageView
							.setImageResource(R.drawable.result_text);
						}
						else if (obj.getInputtype().equalsIgnoreCase("daterange")) {
							hintImageView
							.setImageResource(R.drawable.result_text);
						}
						else if (obj.getInputtype().equalsIgnoreCase("timerange")) {
							hintImageView
							.setImageResource(R.drawable.result_text);
							
						}
						else if (obj.getInputtype().equalsIgnoreCase("datetimerange")) {
							hintImageView
							.setImageResource(R.drawable.result_text);
							
						}
						else if (obj.getInputtype().equalsIgnoreCase("location")) {
							hintImageView
							.setVisibility(View.VISIBLE);
							result.setVisibility(View.GONE);
							hintImageView
							.setImageResource(R.drawable.result_location);
						}
					}
					
					// Status "N" uses the not-done colour; null or any other status uses the done
					// colour, with or without a value.
					if(obj.getStatus() != null && obj.getStatus().equals("N")){//未做
						result.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
					}else{//已做
						result.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
					}
				}

			} else {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.mpc_checkitem_image_result);
				// The stub icon is decoded here only to read its size, which is used to size
				// remote picture requests.
				Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.mpc_stub_icon);
				int width = bmp.getWidth(); 
				int height = bmp.getHeight();
				if (obj.getPropvalue() != null
						&& !obj.getPropvalue().equals("")) {
					// Any value containing "http" is treated as remote. A ".jpg" URL is loaded
					// unchanged; other URLs get "/WxH" from the stub size appended, so a 96x96
					// stub turns url into url + "/96x96". Values without "http" are file names
					// under IMAGE_BASE_PATH.
					if(obj.getPropvalue().contains("http")){
						if(obj.getPropvalue().endsWith(".jpg")){
							ImageLoader.getInstance().displayImage(obj.getPropvalue(),imageView,options);
						}else{
							String param = ("/" + width + "x" + height);
							String url = obj.getPropvalue() + param;
							ImageLoader.getInstance().displayImage(url,imageView,options);
						}
					}else{
						Bitmap bitmap = CommonMethod.zoomBitmap(ctx,
								BaseApplication.IMAGE_BASE_PATH
										+ obj.getPropvalue(),
								R.drawable.mpc_stub_icon);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
					
				}else{
					// With no picture value, the stub icon itself is shown.
					Bitmap stubBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.mpc_stub_icon);
					imageView.setImageBitmap(stubBitmap);
				}
			}
		}
		return view;
	}
	
	/**
	 * Flips the stored value: "Y" becomes "N" with the off image, and anything else, including
	 * null, becomes "Y" with the on image. The bean in the backing list is changed directly and
	 * the tapped image is updated in place, without a full list refresh.
	 */
	private void updateSwitchButtonValue(int index,View  view,String propKey){
		String isChecked = getItem(index).getPropvalue();
		if(isChecked!=null && isChecked.equals("Y")){
			getItem(index).setPropvalue("N");
			((ImageView)view).setImageResource(R.drawable.switch_off);
		}else{
			getItem(index).setPropvalue("Y");
			((ImageView)view).setImageResource(R.drawable.switch_on);
		}
		
	}
}
