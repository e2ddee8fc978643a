/*
 * Renders courseware rows with a thumbnail, a status label, a name, a readable file size and a
 * download-state badge. The item's stage drives the look: stages above 1 unlock the row and get a
 * status text, while lower stages show a lock image. The default courseware bitmap is decoded on
 * each bind, and its size sets both the requested thumbnail dimensions and the status label width.
 */
package com.drasania.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.model.CoursewareInfo;
import com.drasania.mplcore.R;

import java.math.BigDecimal;
import java.util.List;

public class MP_SharingCourseLearnAdapter extends ArrayAdapter<CoursewareInfo> {
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Remote thumbnails show the default courseware image while loading and for an empty URI, and
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions cwOption;
	
	public MP_SharingCourseLearnAdapter(Context context, int textViewResourceId,
			List<CoursewareInfo> objects) {
		super(context, textViewResourceId, objects);
		this.ctx=context;
		inflater = LayoutInflater.from(ctx);
		
		cwOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_sharing_courseware_img)
		.showImageForEmptyUri(R.drawable.default_sharing_courseware_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(null == view){
			view  = inflater.inflate(R.layout.listview_mpsharingcourse_item, parent,false);
		}
		
		CoursewareInfo cw = getItem(position);
		view.setTag(cw);
		
		ImageView cw_img=(ImageView)view.findViewById(R.id.cw_img);
		Bitmap bmp=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_sharing_courseware_img);
		int width =bmp.getWidth();
		int height =bmp.getHeight();
		// An icon that is null, empty or the literal "null" keeps the decoded default bitmap;
		// otherwise the URL gets w and h appended with an ampersand.
		if(cw.getIcon()!=null&&!cw.getIcon().equals("") && !cw.getIcon().equals("null")){
			String param = "&w="+width+"&h="+height;
			String url = cw.getIcon()+param;
			ImageLoader.getInstance().displayImage(url,cw_img,cwOption);
		}else{
			cw_img.setImageBitmap(bmp);
		}
		//包含期限、状态
		TextView cw_statue=(TextView)view.findViewById(R.id.cw_statue_txt);
		
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		cw_statue.setLayoutParams(llp);
		
		//模块、课件一级文字背景设置
		if(cw.getStage()==2 || cw.getStage()==4){
			cw_statue.setVisibility(View.VISIBLE);
			cw_statue.setBackgroundColor(ctx.getResources().getColor(R.color.sharing_learn_cwstatus_bgcolor));
		}else if(cw.getStage()==3){
			cw_statue.setVisibility(View.VISIBLE);
			cw_statue.setBackgroundColor(Color.WHITE);
		}else{
			cw_statue.setVisibility(View.INVISIBLE);
			cw_statue.setBackgroundColor(Color.WHITE);
		}
		// Alpha 204 of 255 leaves the label background about 80 percent opaque; it acts on the
		// drawable just set by setBackgroundColor.
		cw_statue.getBackground().setAlpha(204);
		
		//模块、课件一级文字颜色设置
		if(cw.getStage()==2 || cw.getStage()==4){
			cw_statue.setTextColor(ctx.getResources().getColor(R.color.mytraing_listview_cwcount_textcolor));
		}else{
			cw_statue.setTextColor(ctx.getResources().getColor(R.color.common_listview_divider_color));
		}
		
		FrameLayout layout1=(FrameLayout)view.findViewById(R.id.sharing_framelayout);
		ImageView cw_lock_img=(ImageView)view.findViewById(R.id.cw_lock_img);
		String str="";
		
		if(cw.getStage()>1){
			cw_lock_img.setVisibility(View.GONE);
			//移动端进度领先时以移动端状态为准
			if(cw.getStage_mobile()>cw.getStage()&&cw.getStage_mobile()>1){
				if(cw.getStage_mobile()==1){
					str=ctx.getString(R.string.status_unlearning);
				}else if(cw.getStage_mobile()==2){
					str=ctx.getString(R.string.status_learning);
				}else if(cw.getStage_mobile()==3){
					str=ctx.getString(R.string.status_finish);
				}else{
					str=ctx.getString(R.string.status_waiting);
				}
			}else{
				if(cw.getStage()==1){
					str=ctx.getString(R.string.status_unlearning);
				}else if(cw.getStage()==2){
					str=ctx.getString(R.string.status_learning);
				}else if(cw.getStage()==3){
					str=ctx.getString(R.string.status_finish);
				}else{
					str=ctx.getString(R.string.status_waiting);
				}
			}
			
		}else{
			cw_lock_img.setVisibility(View.VISIBLE);
		}
		cw_statue.setText(str);
		
		//课件名称
		TextView cw_name=(TextView)view.findViewById(R.id.cw_name_txt);
		
		// Stages 2 to 4 share one name color and stages up to 1 use another.
		if(cw.getStage()==2 || cw.getStage()==4|| cw.getStage()==3){
			cw_name.setTextColor(ctx.getResources().getColor(R.color.courseware_feedback_people_textcolor));
		}else if(cw.getStage()<=1){
			cw_name.setTextColor(ctx.getResources().getColor(R.color.mytraing_listview_courseenddate_textcolor));
		}
		cw_name.setText(cw.getName());
		
		//文件大小
		TextView cw_size=(TextView)view.findViewById(R.id.cw_size_txt);
		String size="~";
		// getFileSize must hold a decimal integer string, or parseInt throws. Sizes of 1 or less
		// show "~". The integer quotient by 1024 picks the unit, so 1536 gives 1.5K, 1048576 gives
		// 1024.0K because 1024 is not above 1024, and 2097152 gives 2.0M, each rounded half up to
		// one decimal.
		int cwsize=Integer.parseInt(cw.getFileSize());
		if(cwsize>1){
			if((cwsize/1024)>1024){
				BigDecimal b = new BigDecimal((float)((Float.parseFloat(cwsize+".0")/1024)/1024));
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				size=f1+"M";
			}else{
				BigDecimal b = new BigDecimal((float)(Float.parseFloat(cwsize+".0")/1024));   
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				size=f1+"K";
			}
		}
		cw_size.setText(size);
		
		
		TextView download_status_txt=(TextView)view.findViewById(R.id.download_status_txt);
		// Cleared first so a reused row does not keep the previous item's progress; the tag ties
		// the badge view to its item.
		download_status_txt.setText("");
		download_status_txt.setTag(cw);
		// ExitLocal "Y", "N" and "S" pick the finished, unfinished and downloading badges. Only
		// "S" shows progress text: size 14 for the pending or paused strings, 18 otherwise, and 0%
		// when progress is empty.
		if("Y".equals(cw.getExitLocal())){
			download_status_txt.setBackgroundResource(R.drawable.file_download_finished);
		}else if("N".equals(cw.getExitLocal())){
			download_status_txt.setBackgroundResource(R.drawable.file_download_unfinished);
		}else if("S".equals(cw.getExitLocal())){
			download_status_txt.setBackgroundResource(R.drawable.file_downloading);
			if(cw.getDownloadProgress()!=null&&!"".equals(cw.getDownloadProgress())){
				if(cw.getDownloadProgress().equals(ctx.getString(R.string.download_pending)) || cw.getDownloadProgress().equals(ctx.getString(R.string.download_paused))){
					download_status_txt.setTextSize(14);
				}else {
					download_status_txt.setTextSize(18);
				}
				download_status_txt.setText(cw.getDownloadProgress()+"");
			}else{
				download_status_txt.setText("0%");
			}
		}
		return view;
	}
	
	
	
}
