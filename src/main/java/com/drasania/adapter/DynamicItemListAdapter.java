/*
 * Builds the rows of a form-like list where each DynamicItemBean is either a group header or an
 * input item shown read-only with its current value. getView first checks the group flag and then
 * the item's input type to choose a layout, then binds the label, description, required marker,
 * edit arrow and a type-specific rendering of the stored value. The adapter-wide isEditable flag
 * is combined with each item's own editable flag to decide whether the required marker, the edit
 * arrow and the switch toggle appear. Tapping a switch row goes through updateSwitchButtonValue,
 * which flips the item's stored "Y"/"N" value in place and swaps the icon.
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
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.DynamicItemHelper;

import java.util.List;

public class DynamicItemListAdapter extends ArrayAdapter<DynamicItemBean> {

	/**
	 * Used for inflation, resource lookup (colors, drawables) and local bitmap loading.
	 */
	private Context ctx;
	private LayoutInflater inflater;	
	/**
	 * Adapter-wide edit gate; an item counts as editable only when this and the item's own
	 * isEditable() are both true.
	 */
	private boolean isEditable = true;
	/**
	 * Display options handed to ImageLoader for remote picture values only; local pictures and
	 * signatures bypass it.
	 */
	private DisplayImageOptions options;

	/**
	 * Both isEditable and options are fixed for the adapter's lifetime, so changing editability
	 * needs a new adapter.
	 */
	public DynamicItemListAdapter(Context context, int textViewResourceId, List<DynamicItemBean> objects, boolean isEditable,DisplayImageOptions options) {
		super(context, textViewResourceId, objects);
		ctx = context;
		this.options = options;
		this.isEditable=isEditable;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Shows the required marker only for items whose optional code is exactly "M" and that are
	 * editable at both levels; a null code yields false.
	 */
	private boolean shouldShowMustInputFlag(final DynamicItemBean obj) {
		if(obj.getOptional() != null ){
			if (obj.getOptional().equals("M") && isEditable && obj.isEditable()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A new view is inflated on each call instead of reusing convertV, so the row layout always
	 * matches the current item's group flag and input type.
	 */
	@Override
	public View getView(final int position, View convertV, ViewGroup parent) {
		View convertView = convertV;
		final DynamicItemBean obj = getItem(position);
		// Group rows use a header layout and return without any of the input-item binding below.
		if (obj.getIsGroup().equals("Y")) {
			convertView = inflater.inflate(R.layout.checkitemlistitem_group,
					parent, false);
			TextView item_group = (TextView) convertView
					.findViewById(R.id.item_group);
			// A null, empty or literal "null" label falls back to the localized "others" group
			// name.
			if (obj.getProplabel() == null || "".equals(obj.getProplabel())
					|| "null".equals(obj.getProplabel())) {
				item_group.setText(R.string.group_name_others);
			} else {
				item_group.setText(obj.getProplabel());
			}
			// The "blank" key marks a header drawn white with the menu text color; every other
			// header gets a blue bar with white text.
			if(obj.getPropkey() != null && obj.getPropkey().equals("blank")){
				item_group.setBackgroundColor(Color.parseColor("#ffffff"));
				item_group.setTextColor(ctx.getResources().getColor(
						R.color.menu_group_textcolor));
			} else {
				item_group.setBackgroundColor(Color.parseColor("#2183CC"));
				item_group.setTextColor(Color.parseColor("#ffffff"));
			}
		} else {
			// Picks the row layout from the input type, matched case-insensitively; many types
			// share the text layout, range types share the input layout, and unknown types also
			// fall back to the text layout.
			if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("picture")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_image,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("signature")) {
				convertView = inflater.inflate(
						R.layout.checkitemlistitem_signature, parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("switch")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_switch,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("barcode")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_barcode,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("date")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("time")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("datetime")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("range")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_input,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("richrange")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_input,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("daterange")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("timerange")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("datetimerange")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("location")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("select")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("checkbox")) {
				convertView = inflater.inflate(
						R.layout.checkitemlistitem_multiplechoice, parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("integer")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("input")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if (!obj.isHidden()
					&& obj.getInputtype().equalsIgnoreCase("text")) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			} else if(!obj.isHidden()) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
			}
			// Hidden items still get a view (the list needs one per position) but it is GONE and
			// returned before any binding.
			if (obj.isHidden()) {
				convertView = inflater.inflate(R.layout.checkitemlistitem_text,
						parent, false);
				convertView.setVisibility(View.GONE);
				return convertView;
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.mpc_checkitem_name);
			// Name color and size are set in code on every row regardless of the chosen layout.
			name.setTextColor(Color.parseColor("#515151"));
			name.setTextSize(18);
			TextView desc = (TextView) convertView
					.findViewById(R.id.mpc_checkitem_desc);
			TextView optional = (TextView) convertView
					.findViewById(R.id.mpc_checkitem_name_optional);
			name.setText(obj.getProplabel());
			// As with group labels, a literal "null" description is treated like a missing one and
			// collapses the description view.
			if (obj.getPropdesc() == null || obj.getPropdesc().equals("") || "null".equals(obj.getPropdesc())) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setText(obj.getPropdesc());
				desc.setVisibility(View.VISIBLE);
			}
			if (shouldShowMustInputFlag(obj)) {
				optional.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the name's position the same whether or not the
				// marker is shown.
				optional.setVisibility(View.INVISIBLE);
			}
			ImageView lead_btn = (ImageView) convertView
					.findViewById(R.id.lead_btn);
			// The edit arrow appears only when both the adapter and the item are editable; switch,
			// location and freetimeofweek rows hide it again below.
			if (!isEditable || !obj.isEditable()) {
				lead_btn.setVisibility(View.INVISIBLE);
			} else {
				lead_btn.setVisibility(View.VISIBLE);
			} 
			if (obj.getInputtype().equalsIgnoreCase("picture")) {
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.mpc_checkitem_image_result);
				// The placeholder is decoded only to learn its pixel size, which becomes the
				// requested thumbnail size for remote images.
				Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.result_photo);
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// An empty value shows the photo placeholder.
				if (obj.getPropvalue() == null || obj.getPropvalue().equals("")) {
					Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.result_photo);
					imageView.setImageBitmap(bitmap);
				} else {
					// Values containing "http" are loaded remotely; a value ending in ".jpg" is
					// used as is, anything else gets "/widthxheight" appended, e.g. a 120x90
					// placeholder turns ".../img/42" into ".../img/42/120x90".
					if (obj.getPropvalue().contains("http")) {
						if(obj.getPropvalue().endsWith(".jpg")){
							ImageLoader.getInstance().displayImage(obj.getPropvalue(),
									imageView, options);
						} else {
							String param = "/" + width + "x" + height;
							String url = obj.getPropvalue() + param;
							ImageLoader.getInstance().displayImage(url,
									imageView, options);	
						}
					} else {
						// Other values are file names under IMAGE_BASE_PATH, scaled by
						// CommonMethod.zoomBitmap with the photo drawable passed as its fallback;
						// a null result leaves the image view unchanged.
						Bitmap bitmap = CommonMethod.zoomBitmap(ctx,
								BaseApplication.IMAGE_BASE_PATH + obj.getPropvalue(),
								R.drawable.result_photo);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			} else if (obj.getInputtype().equalsIgnoreCase("switch")) {
					lead_btn.setVisibility(View.INVISIBLE);
					ImageView result = (ImageView) convertView
							.findViewById(R.id.mpc_checkitem_switch_result);
					// The row position is stored on the toggle so the click handler can find the
					// item through getItem.
					result.setTag(position);
					// The click handler is attached only when editable at both levels; otherwise
					// the toggle is display-only.
					if(isEditable&&obj.isEditable()){
						result.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) ((ImageView) v).getTag();
								updateSwitchButtonValue(index, v, obj.getPropkey());						
							}
						});						
					}
					result.setImageResource(R.drawable.icon_on);
					// Only an exact "Y" shows the on icon; null or any other value shows off.
					if(obj.getPropvalue() != null && obj.getPropvalue().equals("Y")){
						result.setImageResource(R.drawable.icon_on);
					} else {
						result.setImageResource(R.drawable.icon_off);
					}
				} else if (obj.getInputtype().equalsIgnoreCase("signature")) {
					ImageView hintImageView = (ImageView) convertView
							.findViewById(R.id.mpc_checkitem_result_hint);
					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.mpc_checkitem_image_result);
					// Empty signature shows the hint image; a stored value is a local file name
					// loaded the same way as a local picture.
					if (obj.getPropvalue() == null || obj.getPropvalue().equals("")) {
						hintImageView.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
						hintImageView.setImageResource(R.drawable.result_signature);
					} else {
						hintImageView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						if (obj.getPropvalue() != null && !obj.getPropvalue().equals("")) {
							Bitmap bitmap = CommonMethod.zoomBitmap(ctx,
									BaseApplication.IMAGE_BASE_PATH + obj.getPropvalue(),
									R.drawable.result_photo);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}

				} else {
				// All remaining types render their value as text, with a hint image that most
				// branches below leave hidden.
				TextView result = (TextView) convertView
						.findViewById(R.id.mpc_checkitem_text_result);
				ImageView hintImageView = (ImageView) convertView
						.findViewById(R.id.mpc_checkitem_result_hint);
				// With no value, a prompt string is shown; select and checkbox ask the user to
				// select, text asks for a description, the rest ask for input.
				if (obj.getPropvalue() == null || obj.getPropvalue().equals("")) {
					hintImageView.setVisibility(View.GONE);
					result.setVisibility(View.VISIBLE);
					result.setText(R.string.please_write_data);
					if (obj.getInputtype().equalsIgnoreCase("decimal")) {
						hintImageView.setImageResource(R.drawable.result_decimal);
					} else if (obj.getInputtype().equalsIgnoreCase("integer")) {
						hintImageView.setImageResource(R.drawable.result_integer);
					} else if (obj.getInputtype().equalsIgnoreCase("select")) {
						result.setText(R.string.please_select_data);
						hintImageView.setImageResource(R.drawable.result_radiobutton);
					} else if (obj.getInputtype().equalsIgnoreCase("checkbox")) {
						result.setText(R.string.please_select_data);
						// For read-only checkbox rows the hint icon is made INVISIBLE so no pick
						// affordance is suggested.
						if(!isEditable||!obj.isEditable()){
							hintImageView.setVisibility(View.INVISIBLE);
						} else {
							hintImageView.setImageResource(R.drawable.result_checkbox);
						}
					} else if (obj.getInputtype().equalsIgnoreCase("text")) {
						hintImageView.setImageResource(R.drawable.result_text);						
						hintImageView.setVisibility(View.GONE);
						result.setVisibility(View.VISIBLE);
						result.setText(R.string.please_describe_data);
					} else if (obj.getInputtype().equalsIgnoreCase("input")) {
						result.setText(R.string.please_write_data);
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (obj.getInputtype().equalsIgnoreCase("barcode")) {
						hintImageView.setImageResource(R.drawable.result_barcode);
					} else if (obj.getInputtype().equalsIgnoreCase("date")) {
						hintImageView.setImageResource(R.drawable.result_date);
					} else if (obj.getInputtype().equalsIgnoreCase("time")) {
						hintImageView.setImageResource(R.drawable.result_date);
					} else if (obj.getInputtype().equalsIgnoreCase("datetime")) {
						hintImageView.setImageResource(R.drawable.result_date);
					} else if (obj.getInputtype().equalsIgnoreCase("range")) {
						result.setText(R.string.please_write_data);
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (obj.getInputtype().equalsIgnoreCase("richrange")) {
						result.setText(R.string.please_write_data);
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (obj.getInputtype().equalsIgnoreCase("daterange")) {
						result.setText(R.string.please_write_data);
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (obj.getInputtype().equalsIgnoreCase("timerange")) {
						result.setText(R.string.please_write_data);
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (obj.getInputtype().equalsIgnoreCase("datetimerange")) {
						result.setText(R.string.please_write_data);
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (obj.getInputtype().equalsIgnoreCase("location")) {						
						hintImageView.setVisibility(View.VISIBLE);
						result.setVisibility(View.GONE);
						lead_btn.setVisibility(View.INVISIBLE);
						hintImageView.setImageResource(R.drawable.result_location);
					}
				} else {
					hintImageView.setVisibility(View.GONE);
					result.setVisibility(View.VISIBLE);
					// Values default to one line; checkbox allows 20 lines and text allows 5.
					result.setMaxLines(1);
					if (obj.getInputtype().equalsIgnoreCase("select")) {
						// Select and checkbox values are stored codes that DynamicItemHelper maps
						// to option names via the item's option beans.
						result.setText(DynamicItemHelper.getSingleSubOptionName(obj.getItemOptionBeans(), obj.getPropvalue()));
					} else if (obj.getInputtype().equalsIgnoreCase("checkbox")) {
						result.setMaxLines(20);
						result.setText(DynamicItemHelper.getMultipleSubOptionName(obj.getItemOptionBeans(), obj.getPropvalue()));
					} else if (obj.getInputtype().equalsIgnoreCase("text")) {
						result.setMaxLines(5);
						String text = obj.getPropvalue();
						result.setText(text);
					} else if (obj.getInputtype().equalsIgnoreCase("input")) {
						result.setText(obj.getPropvalue());
					} else if (obj.getInputtype().equalsIgnoreCase("barcode")) {
						result.setText(obj.getPropvalue());
					} else if (obj.getInputtype().equalsIgnoreCase("date")) {
						result.setText(obj.getPropvalue());
					} else if (obj.getInputtype().equalsIgnoreCase("time")) {
						result.setText(obj.getPropvalue());
					} else if (obj.getInputtype().equalsIgnoreCase("datetime")) {
						result.setText(obj.getPropvalue());
					} else if (obj.getInputtype().equalsIgnoreCase("range")) {
						// Range values keep the text before "[" and after "]" and join them with
						// "--", e.g. "5[~]9" shows as "5--9".
						int openIndex = obj.getPropvalue().indexOf("[");
						int closeIndex = obj.getPropvalue().indexOf("]");
						String startnumber = obj.getPropvalue().substring(0, openIndex);
						String endnumber = obj.getPropvalue().substring(closeIndex + 1);
						String number = startnumber + "--" + endnumber;
						result.setText(number);
					} else if (obj.getInputtype().equalsIgnoreCase("richrange")) {
						int openIndex = obj.getPropvalue().indexOf("[");
						int closeIndex = obj.getPropvalue().indexOf("]");
						String startnumber = obj.getPropvalue().substring(0, openIndex);
						String endnumber = obj.getPropvalue().substring(closeIndex + 1);
						String number = startnumber + "--" + endnumber;
						result.setText(number);
					} else if (obj.getInputtype().equalsIgnoreCase("daterange")) {
						// Date and datetime ranges also drop two characters at the start and two
						// right after "]", e.g. "xxA[~]yyB" shows as "A--B".
						int openIndex = obj.getPropvalue().indexOf("[");
						int closeIndex = obj.getPropvalue().indexOf("]");
						String startnumber = obj.getPropvalue()
								.substring(2, openIndex);
						String endnumber = obj.getPropvalue()
								.substring(closeIndex + 3);
						String number = startnumber + "--" + endnumber;
						result.setText(number);
					} else if (obj.getInputtype().equalsIgnoreCase("timerange")) {
						int openIndex = obj.getPropvalue().indexOf("[");
						int closeIndex = obj.getPropvalue().indexOf("]");
						String startnumber = obj.getPropvalue().substring(0, openIndex);
						String endnumber = obj.getPropvalue().substring(closeIndex + 1);
						String number = startnumber + "--" + endnumber;
						result.setText(number);
					} else if (obj.getInputtype().equalsIgnoreCase("datetimerange")) {
						int openIndex = obj.getPropvalue().indexOf("[");
						int closeIndex = obj.getPropvalue().indexOf("]");
						String startnumber = obj.getPropvalue()
								.substring(2, openIndex);
						String endnumber = obj.getPropvalue()
								.substring(closeIndex + 3);
						String number = startnumber + "--" + endnumber;
						result.setText(number);
					} else if (obj.getInputtype().equalsIgnoreCase("location")) {
						// A stored location is shown only as a fixed success message, not as
						// coordinates.
						lead_btn.setVisibility(View.INVISIBLE);
						if (obj.getPropvalue() == null
								|| obj.getPropvalue().equals("")) {
						} else {
							result.setText(R.string.positioning_success);
						}
					} else if (obj.getInputtype().equalsIgnoreCase("freetimeofweek")) {
						lead_btn.setVisibility(View.INVISIBLE);
						if (obj.getPropvalue() == null
								|| obj.getPropvalue().equals("")) {

						} else {
							// This exact value shows a fixed "no time limit" label; every other
							// value sets empty text.
							if(obj.getPropvalue().equals("7777777")){
								result.setText("不限时间");
							} else {
								String number = "";
								result.setText(number);	
							}
						}
					}

				}

				// A status of exactly "N" uses the not-done color; null or any other status counts
				// as done.
				if (obj.getStatus() == null || !obj.getStatus().equals("N")) {
					result.setTextColor(ctx.getResources().getColor(
							R.color.check_done));
				} else {
					result.setTextColor(ctx.getResources().getColor(
							R.color.check_notdone));
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Toggles between "Y" and "N", writing the new value straight into the adapter's item so later
	 * reads see it; null or any non-"Y" value becomes "Y". The icon is swapped on the clicked view
	 * directly, without refreshing the list.
	 */
	private void updateSwitchButtonValue(int index, View imageView, String propKey) {
		String isChecked = getItem(index).getPropvalue();
		if (isChecked != null && isChecked.equals("Y")) {
			getItem(index).setPropvalue("N");
			((ImageView) imageView).setImageResource(R.drawable.icon_off);
		} else {
			getItem(index).setPropvalue("Y");
			((ImageView) imageView).setImageResource(R.drawable.icon_on);
		}
	}
}
