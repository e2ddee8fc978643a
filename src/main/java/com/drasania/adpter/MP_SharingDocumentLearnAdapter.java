/*
 * Renders document rows with a file-type icon, a readable size, a title, a description and a
 * download-state badge, reusing recycled rows and tagging both the row and its badge with the
 * document.
 */
package com.drasania.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.model.DocumentModel;
import com.drasania.mplcore.R;

import java.math.BigDecimal;
import java.util.List;

public class MP_SharingDocumentLearnAdapter extends ArrayAdapter<DocumentModel> {
	private LayoutInflater inflater;
	private Context ctx;
	
	public MP_SharingDocumentLearnAdapter(Context context, int textViewResourceId,
			List<DocumentModel> objects) {
		super(context, textViewResourceId, objects);
		this.ctx=context;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(null == view){
			view  = inflater.inflate(R.layout.listview_mpsharingdocument_item, parent,false);
		}
		
		DocumentModel doc = getItem(position);
		view.setTag(doc);

		ImageView filetype_img=(ImageView)view.findViewById(R.id.filetype_img);
		// Only a file type of exactly "PDF" gets the PDF icon; every other type, including null,
		// gets the file_mp4 icon.
		if(doc.getFileType()!=null&&"PDF".equals(doc.getFileType())){
			filetype_img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.file_pdf));
		}else{
			filetype_img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.file_mp4));
		}
		
		TextView file_size_txt=(TextView)view.findViewById(R.id.file_size_txt);
		String size="~";
		// Sizes of 1 or less show "~". The integer quotient by 1024 picks the unit, so 5000 gives
		// 4.9K and 3145728 gives 3.0M, each rounded half up to one decimal.
		if(doc.getFileSize()>1){
			if((doc.getFileSize()/1024)>1024){
				BigDecimal b = new BigDecimal((float)((Float.parseFloat(doc.getFileSize()+".0")/1024)/1024));   
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				size=f1+"M";
			}else{
				BigDecimal b = new BigDecimal((float)(Float.parseFloat(doc.getFileSize()+".0")/1024));   
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
				size=f1+"K";
			}
		}
		file_size_txt.setText(size);
		
		TextView doc_title_txt=(TextView)view.findViewById(R.id.doc_title_txt);
		doc_title_txt.setText(doc.getDocTitle());
		
		TextView doc_desc_txt=(TextView)view.findViewById(R.id.doc_desc_txt);
		doc_desc_txt.setText(doc.getDescription());

		
		TextView download_status_txt=(TextView)view.findViewById(R.id.download_status_txt);
		// Cleared first so a reused row does not show the previous document's progress.
		download_status_txt.setText("");
		download_status_txt.setTag(doc);
	
		// ExitLocal "Y", "N" and "S" pick the finished, unfinished and downloading badges. Only
		// "S" shows progress text: size 14 for the pending or paused strings, 18 otherwise, and 0%
		// when progress is empty.
		if("Y".equals(doc.getExitLocal())){
			download_status_txt.setBackgroundResource(R.drawable.file_download_finished);
		}else if("N".equals(doc.getExitLocal())){
			download_status_txt.setBackgroundResource(R.drawable.file_download_unfinished);
		}else if("S".equals(doc.getExitLocal())){
			download_status_txt.setBackgroundResource(R.drawable.file_downloading);
			if(doc.getDownloadProgress()!=null&&!"".equals(doc.getDownloadProgress())){
				if(doc.getDownloadProgress().equals(ctx.getString(R.string.download_pending)) || doc.getDownloadProgress().equals(ctx.getString(R.string.download_paused))){
					download_status_txt.setTextSize(14);
				}else {
					download_status_txt.setTextSize(18);
				}
				download_status_txt.setText(doc.getDownloadProgress()+"");
				// Each bind in the downloading state logs the shown progress at error level.
				Log.e("progress+++++++++",doc.getDownloadProgress()+"");
				
			}else{
				download_status_txt.setText("0%");
				Log.e("progress+++++++++","0%");
			}
		}
		return view;
	}
	
	
	
}
