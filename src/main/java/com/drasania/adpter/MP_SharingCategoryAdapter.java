/*
 * Renders a mixed list of categories and content items, picking a row layout from each item's type
 * and hierarchy depth. Category rows show a name, an optional subheading and, at the top level,
 * completion and ranking text. Other rows show a remote or tenant-specific icon, a name that may
 * end in a progress badge, a description, credit details and a download button. The static
 * addCaptureSignature draws that badge by painting text onto a copy of a background bitmap.
 */
package com.drasania.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.common.BaseApplication;
import com.drasania.model.CategoryModel;
import com.drasania.mplcore.R;
import com.drasania.utils.ResoureExchange;

import java.util.List;

public class MP_SharingCategoryAdapter extends ArrayAdapter<CategoryModel> {
	private LayoutInflater inflater;
	private Context ctx;
	private boolean isgroup;
	/**
	 * Shared by every remote icon load: the default category drawable shows while loading and for
	 * an empty URI, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions iconOptions;
	public MP_SharingCategoryAdapter(Context context, int textViewResourceId,
			List<CategoryModel> objects,boolean isgroup) {
		super(context, textViewResourceId, objects);
		this.ctx=context;
		inflater = LayoutInflater.from(ctx);
		this.isgroup=isgroup;
		iconOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.category_img_default)
		.showImageForEmptyUri(R.drawable.category_img_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	/**
	 * Always inflates a fresh row and ignores convertView, since the layout differs per item.
	 * getType must be non-null, as equals is called on it directly.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CategoryModel obj = getItem(position);
		View view=null;
		// Type "Category" picks by depth: 0 and 1 get their own layouts, 2 uses the selected
		// layout when bgcolor is nonzero, and deeper levels use the normal layout; any other type
		// gets the content layout.
		if(obj.getType().equals("Category")){
			if(obj.getHierarchyindex()==0){
				view  = inflater.inflate(R.layout.category_step_one, parent,false);
			}else if(1 == obj.getHierarchyindex()){
				view  = inflater.inflate(R.layout.category_step_two, parent,false);
			}else if(2 == obj.getHierarchyindex()){
				if(obj.getBgcolor()!=0){
					view  = inflater.inflate(R.layout.category_step_three_selected, parent,false);
				}else{
					view  = inflater.inflate(R.layout.category_step_three_normal, parent,false);
				}
			}else{
				view  = inflater.inflate(R.layout.category_step_three_normal, parent,false);
			}
		}else{
			view  = inflater.inflate(R.layout.category_step_four, parent,false);
		}
		view.setTag(obj);
		if(obj.getType().equals("Category")){
			TextView item_name=(TextView)view.findViewById(R.id.item_name);
			item_name.setText(obj.getName());
			TextView item_name2=(TextView)view.findViewById(R.id.item_name2);
			if(!isgroup){
				// The subheading counts as absent when it is null, empty, or the literal text
				// "null", and is always hidden for a group list.
				if((obj.getSubheadingName() != null) && (!"".equals(obj.getSubheadingName()))&& (!"null".equals(obj.getSubheadingName()))){
					item_name2.setVisibility(View.VISIBLE);
					item_name2.setText(obj.getSubheadingName());
				}else{
					item_name2.setVisibility(View.GONE);
				}
			}else{
				item_name2.setVisibility(View.GONE);
			}
			
			if(obj.getHierarchyindex()==0){
				LinearLayout rank_lnl=(LinearLayout)view.findViewById(R.id.rank_lnl);
				TextView item_completion=(TextView)view.findViewById(R.id.item_completion);
				TextView item_ranking=(TextView)view.findViewById(R.id.item_ranking);
				// The ranking row appears only for a non-group list when both completion rate and
				// ranking are non-null; each label is its resource string with the value appended.
				if(obj.getCompletionRate()==null || obj.getRanking()==null){
					rank_lnl.setVisibility(View.GONE);
				}else{
					if(!isgroup){
						if(obj.getRanking() == null){
							rank_lnl.setVisibility(View.GONE);
						}else{
							rank_lnl.setVisibility(View.VISIBLE);
						}
						item_completion.setText(ctx.getString(R.string.lab_completion_rate)+obj.getCompletionRate());
						item_ranking.setText(ctx.getString(R.string.lab_my_ranking)+obj.getRanking());
					}else{
						rank_lnl.setVisibility(View.GONE);
					}
				}
			}
		}else{
			ImageView content_icon=(ImageView)view.findViewById(R.id.content_icon);
			// The fallback icon is looked up by the name category_img_ plus the TENANT_CODE
			// metadata value; a negative id means no such drawable, so the shared default is used.
			String appType=BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
			int drawableId=ResoureExchange.getInstance(ctx).getDrawableId("category_img_"+appType);
			if(drawableId<0){
				drawableId=R.drawable.category_img_default;
			}
			if(obj.getIcon()!=null&&(!obj.getIcon().equals(""))){
				// The default drawable's intrinsic size is sent as w and h query parameters,
				// joined with & when the icon URL already has a query string and ? otherwise.
				Drawable d=ctx.getResources().getDrawable(R.drawable.category_img_default);
				int width=d.getIntrinsicHeight();
				int height=d.getIntrinsicWidth();
				String imgURL;
				if(obj.getIcon().contains("?")){
					imgURL=obj.getIcon()+"&w="+width+"&h="+height;
				}else{
					imgURL=obj.getIcon()+"?w="+width+"&h="+height;
				}
				ImageLoader.getInstance().displayImage(imgURL,content_icon,iconOptions);
			}else{
				content_icon.setImageResource(drawableId);
			}
			
			TextView content_name=(TextView)view.findViewById(R.id.content_name);
			// With a progress value, the name gets a trailing space and an ImageSpan covering
			// exactly that one character, so the badge renders inline after the name.
			if(obj.getProgress()!=null&&!"".equals(obj.getProgress())){
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.category_course_progressbg, null);
				bitmap=addCaptureSignature(ctx,bitmap, obj.getProgress(),-1);
				ImageSpan imageSpan = new ImageSpan(ctx, bitmap,ImageSpan.ALIGN_BASELINE);
				SpannableString spannableString = new SpannableString(obj.getName()+" ");
				spannableString.setSpan(imageSpan,obj.getName().length(), obj.getName().length()+1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content_name.append(spannableString);
			}else{
				content_name.setText(obj.getName());
			}
			
			TextView content_desc=(TextView)view.findViewById(R.id.content_desc);
			if((obj.getDescription()!=null)&&(!"".equals(obj.getDescription()))&&(!"null".equals(obj.getDescription()))){
				content_desc.setText(obj.getDescription());
			}else{
				content_desc.setText("");
			}
			
			View creditLayout=view.findViewById(R.id.credit_layout);
			// Credit details show only when pay type is "0" and the ordered value is present and
			// not "-1"; getPayType must be non-null.
			if(obj.getPayType().equals("0") && obj.getOrdered() != null  && !obj.getOrdered().equals("-1")){
				creditLayout.setVisibility(View.VISIBLE);
				TextView credit_value=(TextView)view.findViewById(R.id.credit_value);
				credit_value.setText(obj.getCredit()+"");
				TextView ordered_desc=(TextView)view.findViewById(R.id.ordered_desc);
				if(obj.getOrdered() != null  &&  obj.getOrdered().equals("1")){
					ordered_desc.setText("已订购");
					ordered_desc.setVisibility(View.GONE);
				}else{
					ordered_desc.setVisibility(View.GONE);
				}
				
			}else{
				creditLayout.setVisibility(View.GONE);
			}
			
			/*下载按钮*/
			ImageView downloadBtn=(ImageView)view.findViewById(R.id.download_list_btn);
			downloadBtn.setTag(obj);
			// The download button is shown only for Course items whose ordered value is "-1", the
			// same value that hides the credit details.
			if(obj.getType()!=null&&obj.getType().equals("Course")){
				if(obj.getOrdered() != null  &&  obj.getOrdered().equals("-1")){
					downloadBtn.setVisibility(View.VISIBLE);
				}else{
					downloadBtn.setVisibility(View.GONE);
				}
			}else{
				downloadBtn.setVisibility(View.GONE);
			}
			
		}
		return view;
	}
	
	/**
	 * Returns a new bitmap with the size and config of m_srcBitmap, with waterText painted over a
	 * copy; the source is left unchanged. Any exception is logged and yields null instead of a
	 * crash.
	 */
	public static Bitmap addCaptureSignature(Context ctx,Bitmap m_srcBitmap, String waterText,int waterColor) {
		try{
		int m_bmpWidth = 0, m_bmpHeight = 0;
		Bitmap m_newBmp;
		Paint m_paint;
		Canvas m_newCanvas;
		Bitmap.Config m_bmpConfig;
		float m_x, m_y;
		m_bmpWidth = m_srcBitmap.getWidth();
		m_bmpHeight = m_srcBitmap.getHeight();
		m_bmpConfig = m_srcBitmap.getConfig();
			
		//图片合成
		m_paint = new Paint(Paint.FILTER_BITMAP_FLAG
								| Paint.DITHER_FLAG);
		m_paint.setColor(waterColor);
		//字体大小
		int fontsize=(int) ctx.getResources().getDimension(R.dimen.sharing_course_process_fontsize);
		m_paint.setTextSize(fontsize);

		float strWidth=m_paint.measureText(waterText);
		m_newBmp = Bitmap.createBitmap(m_bmpWidth, m_bmpHeight,m_bmpConfig);
		m_newCanvas = new Canvas(m_newBmp);
		m_newCanvas.drawBitmap(m_srcBitmap, 0, 0, null);
		m_x=0;
		// The text is right-aligned with a margin chosen by text: 5 for the one fixed status
		// string, then 20, 15 or 7 for lengths 3, 4 or 5. A 200-pixel background and text
		// measuring 60 pixels with length 4 gives x = 200 - 60 - 15 = 125; any other text starts
		// at x = 0.
		if("已完成".equals(waterText)){
			m_x = m_bmpWidth - strWidth -5;
		}else if(waterText.length()==3){
			m_x = m_bmpWidth - strWidth -20;
		}else if(waterText.length()==4){
			m_x = m_bmpWidth - strWidth -15;
		}else if(waterText.length()==5){
			m_x = m_bmpWidth - strWidth -7;
		}
		// The text baseline sits 7 pixels above the bottom edge.
		m_y = m_bmpHeight-7;

		m_newCanvas.drawText(waterText,m_x, m_y, m_paint);
		m_newCanvas.save(Canvas.ALL_SAVE_FLAG);
		m_newCanvas.restore();
		return m_newBmp;
		}catch(Exception ex){
			Log.d("Add CaptureSignature",
					"Add Signature failed:" + ex.getMessage());
		}
		return null;
		}
	
}
