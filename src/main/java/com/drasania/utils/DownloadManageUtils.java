/*
 * Tracks file downloads for documents and courseware by pairing a download manager with local
 * database records. A file is enqueued only when the download table has no record for its relative
 * id and checkFileExists finds no finished local copy; the returned download id is then stored in
 * that table. Later calls read that id back for progress, and the two check...IsRunning methods
 * filter out items that already have a download record.
 */
package com.drasania.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jallemex.providers.DownloadManager;
import com.drasania.common.BaseApplication;
import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.DocumentModel;
import com.drasania.model.FileDownloadModel;
import com.drasania.model.FileDownloadRecord;
import com.drasania.mplcore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManageUtils {
	Context ctx;
	DownloadManager mDownloadManager;
	DownloadManager.Query baseQuery;
	Cursor mDateSortedCursor;
	private int mStatusColumnId;
	private int mIdColumnId;
	private int mLocalUriColumnId;
	
	/**
	 * Runs one query over downloads visible in the downloads UI and keeps the cursor and its
	 * column indexes; getColumnIndexOrThrow throws if a column is absent, so construction fails
	 * instead.
	 */
	public DownloadManageUtils(Context ctx,DownloadManager downloadManager){
		this.ctx = ctx;
		this.mDownloadManager = downloadManager;
		baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        mDateSortedCursor =mDownloadManager.query(baseQuery);
        mStatusColumnId = mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        mIdColumnId = mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
        mLocalUriColumnId = mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
	}
	
	/**
	 * 添加下载任务；已有下载记录或文件已存在时不添加
	 * @param obj
	 * @return true 已开始下载
	 */
	public boolean addFileToDownload(FileDownloadModel obj){
		// True only when a new download was enqueued: an existing record with a positive id, or a
		// finished file on disk, leaves it false. checkFileExists may also delete a partial file
		// and its learning record along the way.
		boolean start=false;
		FileDownloadModel temp=MPDownload_SQLiteService.selectFileDownloadRecordByrelativeId(obj.getRelativeId(), obj.getFileSource());
		if(temp==null||temp.getId()<=0){
			if(!checkFileExists(obj)){
				long downloadId=startDownload(obj);
				// Stored as a decimal string; the check...DownloadStatus methods parse it back
				// with Long.parseLong.
				obj.setDownloadId(downloadId+"");
				MPDownload_SQLiteService.insertFileDownloadRecord(obj);
				start=true;
			}else{
				start=false;
			}
			
		}
		return start;
	}
	
	public void addFileListToDownload(List<FileDownloadModel> list){
		for(int i=0;i<list.size();i++){
			FileDownloadModel obj=(FileDownloadModel) list.get(i);
			addFileToDownload(obj);
		}
	}
	
	/**
	 * 检查文件是否已下载，并删除未下载完成的文件和记录
	 * @param obj
	 * @return true 文件已存在 ; false 文件不存在或者文件没下载完
	 */
	public boolean checkFileExists(FileDownloadModel obj){
		// The relative id's "[OF]" parts pick the learning record: two parts look up "a#b" as a
		// Document, three look up "a#b#c" as a Course, e.g. "12[OF]34" gives key "12#34". Any
		// other count leaves record null, so only the file check runs.
		boolean exists=false;
		String[] ids=OFUtils.breakStr2Array(obj.getRelativeId(),"[OF]");
		FileDownloadRecord record=null;
		if(ids.length==2){
			 record=MPLearning_SQLiteService.getRecordByIds(ids[0]+"#"+ids[1], "Document");
		}else if(ids.length==3){
			record=MPLearning_SQLiteService.getRecordByIds(ids[0]+"#"+ids[1]+"#"+ids[2], "Course");
		}
		// The local file name is the download directory plus the decimal hashCode of the source
		// path, which can be negative.
		String fileName=BaseApplication.DOWNLOAD_FILE_PATH+obj.getFilePath().hashCode();
		// Unfinished means the start position is still below the file size and the record's path
		// equals this model's path; then the partial file and the record are removed and false is
		// returned, so the file is fetched again.
		if(record!=null&&record.getID()>0&&record.getStartpos()<record.getFilesize()&&record.getPath().equals(obj.getFilePath())){//文件没下载完成
			File file=new File(fileName);
			if(file.exists()){
				file.delete();
			}
			if(ids.length==2){
				MPLearning_SQLiteService.deleteFileDownloadRecord(ids[0]+"#"+ids[1], "Document");
			}else if(ids.length==3){
				MPLearning_SQLiteService.deleteFileDownloadRecord(ids[0]+"#"+ids[1]+"#"+ids[2], "Course");
			}
		}else{//判断文件已经下载完成
		
		   File file=new File(fileName);
		   if(file.exists()){
			   exists=true;
		   }
		}
		return exists;
	}
	
	private long startDownload(FileDownloadModel obj){
		// Saves into the app's external files "file" folder under the path's hashCode, titled with
		// the file name, with the running notification off; the enqueue id is returned.
		Uri srcUri = Uri.parse(obj.getFilePath());
        DownloadManager.Request request = new DownloadManager.Request(srcUri);
        request.setDestinationInExternalFilesDir(ctx, "file", obj.getFilePath().hashCode()+"");
        request.setTitle(obj.getFileName());
        request.setDescription("正在下载。。。");
        request.setShowRunningNotification(false);

        long downloadId = mDownloadManager.enqueue(request);
        return downloadId;
	}
	
	/**
	 * 
	 * @param ids
	 * @return return -1 不存在下载任务
	 */
	public long checkCwDownloadStatus(String ids){
		// Returns the stored download id of a Courseware record for this relative id, or -1 when
		// no record has a positive row id; a non-numeric stored id makes Long.parseLong throw.
		FileDownloadModel obj=MPDownload_SQLiteService.selectFileDownloadRecordByrelativeId(ids, "Courseware");
		if(obj!=null&&obj.getId()>0){
			return Long.parseLong(obj.getDownloadId());
		}else{
			return -1;
		}
	}
	
	/**
	 * 
	 * @param ids
	 * @return  return -1 不存在下载任务
	 */
	public long checkDocDownloadStatus(String ids){
		// Same lookup as checkCwDownloadStatus, but for Document records.
		FileDownloadModel obj=MPDownload_SQLiteService.selectFileDownloadRecordByrelativeId(ids, "Document");
		if(obj!=null&&obj.getId()>0){
			return Long.parseLong(obj.getDownloadId());
		}else{
			return -1;
		}
	}
	
	/**
	 * 刷新下载状态
	 * @param downloadId
	 * @return 下载进度
	 */
	public int refreshProgress(long downloadId){
		// Status codes: -1 failed, 999 successful, -2 pending, -3 paused, otherwise a percentage;
		// 0 comes back when the id is not found or the total size is still unknown (-1).
		int progress=0;
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true).setFilterById(downloadId);
        Cursor mCursor =mDownloadManager.query(baseQuery);
        if(mCursor != null && mCursor.moveToNext()){  
        	int mStatusColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        	int status = mCursor.getInt(mStatusColumnId);
        	if (status == DownloadManager.STATUS_FAILED) {  
        		  progress=-1;
        		  int mReasonColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
        		  mCursor.getInt(mReasonColumnId);  
        	}else if(status == DownloadManager.STATUS_SUCCESSFUL) {
        		progress=999;
            } else if(status == DownloadManager.STATUS_PENDING) {
            	progress=-2;
            } else if (status == DownloadManager.STATUS_PAUSED) {
            	progress=-3;
            }else{
            	
            	int mTotalBytesColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int mCurrentBytesColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long  total = mCursor.getLong(mTotalBytesColumnId);
                long  current = mCursor.getLong(mCurrentBytesColumnId);
                if(total!=-1){
                	// Multiplying before dividing keeps the fraction, e.g. 512 of 2048 bytes gives
                	// 51200 / 2048 = 25.
                	progress=(int)((current * 100) / total);
                }
        	}
        	
        }
        if(mCursor!=null){
        	mCursor.close();
        }
		return progress;
	}
	
	/**
	 * 检查当前正在下载的课件哪些在已下载列表中不存在，过滤并返回
	 * @param list
	 * @return
	 */
	public List<CoursewareInfo> checkCourseIsRunning(List<CoursewareInfo> list){
		// Only the first item's session and course ids decide whether filtering runs, so the list
		// must be non-empty; if no record's first two parts match them, the whole list is returned
		// unchanged.
		boolean flag=false;//判断当前课程是否有下载任务在运行
		List<FileDownloadModel> fileList=MPDownload_SQLiteService.selectAllFileDownloadRecord();
		if(fileList!=null&&fileList.size()>0){
			for(int i=0;i<fileList.size();i++){
				FileDownloadModel fd=(FileDownloadModel) fileList.get(i);
				String[] ids=OFUtils.breakStr2Array(fd.getRelativeId(), "[OF]");
				if(Integer.parseInt(ids[0])==list.get(0).getLearningSessionId()&&Integer.parseInt(ids[1])==list.get(0).getCourseId()){
					flag=true;
					break;
				}
			}
		}
		List<CoursewareInfo> unExitsList=new ArrayList<CoursewareInfo>();
		if(flag){
			for(CoursewareInfo cw : list){
				boolean hasRun=false;
				for(int i=0;i<fileList.size();i++){
					FileDownloadModel fd=(FileDownloadModel) fileList.get(i);
					String[] ids=OFUtils.breakStr2Array(fd.getRelativeId(), "[OF]");
					// An item is dropped when some record with at least three parts matches its
					// session, course and own id; two-part records never match here.
					if(ids.length>2&&Integer.parseInt(ids[0])==cw.getLearningSessionId()&&Integer.parseInt(ids[1])==cw.getCourseId()&&Integer.parseInt(ids[2])==cw.getId()){
						hasRun=true;
						break;
					}
				}
				if(!hasRun){
					unExitsList.add(cw);
				}
			}
		}else{
			unExitsList.addAll(list);
		}
		return unExitsList;
	}
	
	
	/**
	 * 检查当前需要下的文档哪些在已下载列表中不存在，过滤并返回
	 * @param list
	 * @return
	 */
	public List<DocumentModel> checkDocumentIsRunning(List<DocumentModel> list){
		// Only the first document's category decides whether filtering runs; a document is dropped
		// when a record's first two parts equal its category and id.
		boolean flag=false;//判断当前分类是否有下载任务在运行
		List<FileDownloadModel> fileList=MPDownload_SQLiteService.selectAllFileDownloadRecord();
		if(fileList!=null&&fileList.size()>0){
			for(int i=0;i<fileList.size();i++){
				FileDownloadModel fd=(FileDownloadModel) fileList.get(i);
				String[] ids=OFUtils.breakStr2Array(fd.getRelativeId(), "[OF]");
				if(Integer.parseInt(ids[0])==list.get(0).getCategoryId()){
					flag=true;
					break;
				}
			}
		}
		List<DocumentModel> unExitsList=new ArrayList<DocumentModel>();
		if(flag){
			for(DocumentModel cw : list){
				boolean hasRun=false;
				for(int i=0;i<fileList.size();i++){
					FileDownloadModel fd=(FileDownloadModel) fileList.get(i);
					String[] ids=OFUtils.breakStr2Array(fd.getRelativeId(), "[OF]");
					if(Integer.parseInt(ids[0])==cw.getCategoryId()&&Integer.parseInt(ids[1])==cw.getId()){
						hasRun=true;
						break;
					}
				}
				if(!hasRun){
					unExitsList.add(cw);
				}
			}
		}else{
			unExitsList.addAll(list);
		}
		return unExitsList;
	}
	
	/**
	 * 开始下载文档list
	 * @param list
	 * @return 提示信息的字符串资源id，list为空时返回-1
	 */
	public int startDownloadDocList(List<FileDownloadModel> list){
		// -1 for null or empty input; otherwise msg_add_to_download_list when at least one file is
		// missing locally, or msg_download_file_list_successed when every file already exists.
		int resId=-1;
		if(list!=null&&list.size()>0){
			List<FileDownloadModel> fdList=new ArrayList<FileDownloadModel>();
			for(FileDownloadModel temp:list){
				if(!checkFileExists(temp)){
					fdList.add(temp);
				}
			}
			if(fdList.size()>0){
				// These files are checked again inside addFileToDownload, which also skips any
				// that already have a download record.
				addFileListToDownload(fdList);
				resId= R.string.msg_add_to_download_list;
			}else{
				resId= R.string.msg_download_file_list_successed;
			}
		}
		return resId;
	}
}
