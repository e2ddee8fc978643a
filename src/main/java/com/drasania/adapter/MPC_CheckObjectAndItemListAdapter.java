/*
 * Binds a list of check objects, each holding an array of check items, to an expandable list: each
 * object is a group row and each of its items is a child row. getChildView picks a child layout
 * from the item's group flag and type, then fills in the name, the required marker, and a result
 * shown either as a value or as a hint icon for the type. Tapping a Y/N switch calls
 * updateSwitchButtonValue, which flips that item's result in the shared list, marks it done and
 * asks the list to redraw. The constructor keeps the caller's list reference, so edits made here
 * show up in the caller's objects.
 */
package com.drasania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MPC_CheckObjectAndItemListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Groups in display order: a group position indexes this list, and a child position indexes
	 * that group's check item array.
	 */
	private ArrayList<MPC_CheckObjectBean> list;

	public MPC_CheckObjectAndItemListAdapter(Context context,
			ArrayList<MPC_CheckObjectBean> list) {
		this.ctx = context;
		this.list = list;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.list.get(groupPosition).getCheckItemBeans()[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The item array is read without a null check, so every group must carry an array; an
		// empty array gives a group with no children.
		return this.list.get(groupPosition).getCheckItemBeans().length;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is never reused here; each call inflates a fresh layout, because the right
		// layout depends on each item's flag and type.
		View view = null;
		MPC_CheckItemBean menu = list.get(groupPosition).getCheckItemBeans()[childPosition];

		// Items flagged "Y" are section headers inside a group and only show a group name; this
		// check is case-sensitive, while the type checks below ignore case.
		if (menu.getIsGroup().equals("Y")) {
			view = inflater.inflate(R.layout.mpc_checkitem_group, parent, false);
		} else {
			if (menu.getItemType().equalsIgnoreCase("picture")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_image, parent, false);
			} else if (menu.getItemType().equalsIgnoreCase("Y/N")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_switch, parent, false);
			} else if (menu.getItemType().equalsIgnoreCase("barcode")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_barcode,	parent, false);
			} else if (menu.getItemType().equalsIgnoreCase("signature")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_signature, parent, false);
			} else if (menu.getItemType().equalsIgnoreCase("date")) {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_text, parent, false);
			} else {
				view = inflater.inflate(R.layout.mpc_checkitemlistitem_text, parent, false);
			}
		}

		if (menu.getIsGroup().equals("Y")) {
			TextView tv_group = (TextView) view.findViewById(R.id.mpc_checkitem_groupname);
			tv_group.setText(menu.getItemGroup());
		} else {
			TextView name = (TextView) view.findViewById(R.id.mpc_checkitem_name);
			TextView desc = (TextView) view.findViewById(R.id.mpc_checkitem_desc);
			// This view serves two purposes: it is the required marker and, further down, the done
			// check mark.
			TextView optional = (TextView) view.findViewById(R.id.mpc_checkitem_name_optional);

			name.setText(menu.getItemName());

			if (menu.getItemDesc() != null &&  !menu.getItemDesc().equals("")) {
				desc.setText(menu.getItemDesc());
				desc.setVisibility(View.GONE);
			} else {
				desc.setVisibility(View.GONE);
			}

			// Any value other than "M" hides the marker; a null value leaves whatever visibility
			// the layout gives it.
			if (menu.getOptional() != null && !menu.getOptional().equals("M")) {
				optional.setVisibility(View.INVISIBLE);
			}
			// Picture results are file names appended to BaseApplication.IMAGE_BASE_PATH; when no
			// bitmap comes back, the layout's own image stays.
			if (menu.getItemType().equalsIgnoreCase("picture")) {
				ImageView imageView = (ImageView) view.findViewById(R.id.mpc_checkitem_image_result);
				if (menu.getResult() != null && !menu.getResult().equals("")) {
					Bitmap bitmap = CommonMethod.zoomBitmap(
							ctx,
							BaseApplication.IMAGE_BASE_PATH
									+ menu.getResult(),
							R.drawable.mpc_stub_icon);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			} else if (menu.getItemType().equalsIgnoreCase("Y/N")) {
				ImageView result = (ImageView) view.findViewById(R.id.mpc_checkitem_switch_result);
				// tag holds "group-child" so the click handler can find the item
				result.setTag(new StringBuilder().append(groupPosition)
						.append("-").append(childPosition).toString());
				result.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Positions are read back from the tag at click time. For example, tag
						// "2-5" gives indexOf 1, so groupIndex is parsed from "2" and childIndex
						// from "5".
						String indexStr = (String) ((ImageView) v).getTag();
						int flagIndex = indexStr.indexOf("-");
						int groupIndex = Integer.parseInt(indexStr.substring(0,
								flagIndex));
						int childIndex = Integer.parseInt(indexStr
								.substring(flagIndex + 1));
						updateSwitchButtonValue(groupIndex, childIndex, v);
					}
				});

				// Only an exact "Y" shows the checked image; null, "N" or any other value shows
				// the unchecked one.
				if (menu.getResult() != null && menu.getResult().equals("Y")) {
					result.setImageResource(R.drawable.switch_check);
				} else {
					result.setImageResource(R.drawable.switch_uncheck);
				}
			} else if (menu.getItemType().equalsIgnoreCase("signature")) {
				ImageView hintImageView = (ImageView) view.findViewById(R.id.mpc_checkitem_result_hint);
				ImageView imageView = (ImageView) view.findViewById(R.id.mpc_checkitem_image_result);
				// A stored signature file replaces the hint icon with the loaded image; no result
				// shows the signature hint icon instead.
				if (menu.getResult() != null && !menu.getResult().equals("")) {
					hintImageView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					if (menu.getResult() != null && !menu.getResult().equals("")) {
						Bitmap bitmap = CommonMethod.zoomBitmap(
								ctx,
								BaseApplication.IMAGE_BASE_PATH
										+ menu.getResult(),
								R.drawable.mpc_stub_icon);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				} else {
					hintImageView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					hintImageView.setImageResource(R.drawable.result_signature);
				}
			} else {
				TextView result = (TextView) view.findViewById(R.id.mpc_checkitem_text_result);
				ImageView hintImageView = (ImageView) view.findViewById(R.id.mpc_checkitem_result_hint);

				// An empty or null result swaps the value text for a hint icon chosen by type; a
				// type not listed here keeps the layout's default icon.
				if (menu.getResult() == null || menu.getResult().equals("")) {
					hintImageView.setVisibility(View.VISIBLE);
					result.setVisibility(View.GONE);

					if (menu.getItemType().equalsIgnoreCase("decimal")) {
						hintImageView.setImageResource(R.drawable.result_decimal);
					} else if (menu.getItemType().equalsIgnoreCase("integer")) {
						hintImageView.setImageResource(R.drawable.result_integer);
					} else if (menu.getItemType().equalsIgnoreCase("radio")
							|| menu.getItemType().equalsIgnoreCase("single-choice")) {
						hintImageView.setImageResource(R.drawable.result_radiobutton);
					} else if (menu.getItemType().equalsIgnoreCase("multiple-choice")) {
						hintImageView.setImageResource(R.drawable.result_checkbox);
					} else if (menu.getItemType().equalsIgnoreCase("text")) {
						hintImageView.setImageResource(R.drawable.result_text);
					} else if (menu.getItemType().equalsIgnoreCase("barcode")) {
						hintImageView.setImageResource(R.drawable.result_barcode);
					} else if (menu.getItemType().equalsIgnoreCase("date")) {
						hintImageView.setImageResource(R.drawable.result_date);
					}else if (menu.getItemType().equalsIgnoreCase("time")) {
						hintImageView.setImageResource(R.drawable.result_date);
					}
				} else {
					hintImageView.setVisibility(View.GONE);
					result.setVisibility(View.VISIBLE);
					if (menu.getItemType().equalsIgnoreCase("decimal")
							|| menu.getItemType().equalsIgnoreCase("integer")) {
						result.setText(menu.getResult());
					} else if (menu.getItemType().equalsIgnoreCase("radio")
							|| menu.getItemType().equalsIgnoreCase("single-choice")) {
						// For choice items, the raw result is passed with the item's option beans
						// to CheckItemHelper, and the returned text is displayed instead of the
						// stored value.
						result.setText(CheckItemHelper.getSingleSubOptionName(menu.getItemOptionBeans(), menu.getResult()));
					} else if (menu.getItemType().equalsIgnoreCase("multiple-choice")) {
						result.setText(CheckItemHelper.getMultipleSubOptionName(menu.getItemOptionBeans(), menu.getResult()));
					} else if (menu.getItemType().equalsIgnoreCase("text")) {
						result.setText(menu.getResult());
					} else if (menu.getItemType().equalsIgnoreCase("barcode")) {
						result.setText(menu.getResult());
					} else if (menu.getItemType().equalsIgnoreCase("date")) {
						result.setText(menu.getResult());
					} else if (menu.getItemType().equalsIgnoreCase("time")) {
						result.setText(menu.getResult());
					}
				}
				// Status "N" colours the result as not done; any other status, including null,
				// uses the done colour.
				if (menu.getStatus() != null && menu.getStatus().equals("N")) {
					result.setTextColor(ctx.getResources().getColor(R.color.mpc_check_notdone));
				} else {
					result.setTextColor(ctx.getResources().getColor(R.color.mpc_check_done));
				}
			}

			// A done item gets a blue check mark in the marker view, overriding the hiding above,
			// but a Y/N item answered "N" gets no mark even when done.
			if (menu.getStatus() != null && menu.getStatus().equals("Y") && !(menu.getItemType().equalsIgnoreCase("Y/N") && menu.getResult().equals("N"))) {
				optional.setText("√ ");
				optional.setTextColor(Color.BLUE);
				optional.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView;
		TextView scoreView;
		ImageView descView;
		Button auditButton;

		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(this.ctx);
			// Group rows reuse convertView and inflate only when none is given, so every field
			// below is set on each call.
			view = inflater.inflate(R.layout.mpc_checkobjectanditemlist_group, null);
		}
		textView = (TextView) view.findViewById(R.id.mpc_checkobjectanditem_groupname);
		scoreView = (TextView) view.findViewById(R.id.mpc_checkobjectanditem_group_score);
		descView = (ImageView) view.findViewById(R.id.mpc_checkobjectanditem_group_desc);
		auditButton = (Button) view.findViewById(R.id.mpc_checkobjectanditem_group_audit);

		MPC_CheckObjectBean groupBean = (MPC_CheckObjectBean) this.getGroup(groupPosition);

		textView.setText(groupBean.getObjName());

		// Score type "A" shows the score as is; type "B" shows element 1 of the array
		// OFUtils.breakStr2Array returns for the score and "|"; any other type leaves both texts
		// untouched.
		if (groupBean.getScore() != null && !groupBean.getScore().equals("")) {
			if ("A".equals(groupBean.getScoreType())) {
				scoreView.setText(groupBean.getScore());
				auditButton.setText(groupBean.getScore());
			} else if ("B".equals(groupBean.getScoreType())) {
				String[] strs = OFUtils.breakStr2Array(groupBean.getScore(), "|");
				scoreView.setText(strs[1]);
				auditButton.setText(strs[1]);
			}
		} else {
			scoreView.setText("");
		}

		// The score text is filled above but always hidden, so the audit button is where the score
		// actually appears.
		scoreView.setVisibility(View.GONE);

		// The group position is stored as a tag so that a listener on this view can read which
		// group it belongs to.
		auditButton.setTag(groupPosition);
		if (groupBean.getScoreType() != null && !groupBean.getScoreType().equals("")) {
			auditButton.setVisibility(View.VISIBLE);
		} else {
			auditButton.setVisibility(View.GONE);
		}
		descView.setTag(groupPosition);
		// The literal text "null" counts as no description, just as null and empty do.
		if (groupBean.getObjDesc() != null && !groupBean.getObjDesc().equals("") && !groupBean.getObjDesc().equals("null")) {
			descView.setVisibility(View.VISIBLE);
		} else {
			descView.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Flips the result: "Y" becomes "N", and anything else, null included, becomes "Y". It updates
	 * the tapped image at once and sets status "Y" so the item counts as done.
	 * notifyDataSetChanged then rebuilds the rows, so the check mark logic in getChildView follows
	 * the new state.
	 */
	private void updateSwitchButtonValue(int groupIndex, int childIndex, View view) {
		MPC_CheckItemBean[] checkitembeans = this.list.get(groupIndex).getCheckItemBeans();
		String isChecked = checkitembeans[childIndex].getResult();
		if (isChecked != null && isChecked.equals("Y")) {
			checkitembeans[childIndex].setResult("N");
			((ImageView) view).setImageResource(R.drawable.switch_uncheck);
		} else {
			checkitembeans[childIndex].setResult("Y");
			((ImageView) view).setImageResource(R.drawable.switch_check);
		}

		checkitembeans[childIndex].setStatus("Y");
		this.notifyDataSetChanged();
	}

}
