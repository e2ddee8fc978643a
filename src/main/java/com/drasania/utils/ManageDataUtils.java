/*
 * Removes app data from disk: the download, cache and temporary folders, plus per-user or all
 * SQLite files under DBPATH. Paths come from static fields on BaseApplication and are joined
 * directly to file names, so DBPATH must end with a separator. Each folder cleanup deletes the
 * folder itself when it is a plain file or empty; otherwise it deletes only the folder's direct
 * entries and keeps the folder.
 */
package com.drasania.utils;

import com.drasania.common.BaseApplication;

import java.io.File;

import org.json.JSONObject;

public class ManageDataUtils {

	/**
	 * 删除相关数据
	 * 包括：
	 * 下载文件夹文件 DOWNLOAD_FILE_PATH
	 * 缓存文件夹文件CACHE_PATH
	 * 临时文件夹文件TEMPFILEPATH
	 *@return void
	 */
	public static void deleteRelativeData(){
		File file_name=new File(BaseApplication.DOWNLOAD_FILE_PATH);
		if(file_name.exists()){//判断文件是否存在
			// An existing empty folder is removed entirely, while a non-empty one survives with
			// its entries gone, so after this call the folder may or may not exist.
			if(file_name.isFile()||file_name.list().length==0){//如果是文件或为空文件
				file_name.delete();//删除
			}else
			{
				File files[]=file_name.listFiles();//声明目录下所有的文件 files[];
				if(files!=null&&files.length>0){
					for(int i=0;i<files.length;i++){//遍历目录下所有的文件
						files[i].delete();
					}
				}
			}
		}
		//-------------------------------------------
		File cache_name=new File(BaseApplication.CACHE_PATH);
		if(cache_name.exists()){//判断文件是否存在
			if(cache_name.isFile()||cache_name.list().length==0){//如果是文件或为空文件
				cache_name.delete();//删除
			}else
			{
				File files[]=cache_name.listFiles();//声明目录下所有的文件 files[];
				if(files!=null&&files.length>0){
					for(int i=0;i<files.length;i++){//遍历目录下所有的文件
						files[i].delete();
					}
				}
			}
		}
		//-------------------------------------------
		File temp_file=new File(BaseApplication.TEMPFILEPATH);
		if(temp_file.exists()){//判断文件是否存在
			if(temp_file.isFile()||temp_file.list().length==0){//如果是文件或为空文件
				temp_file.delete();//删除
			}else
			{
				File files[]=temp_file.listFiles();//声明目录下所有的文件 files[];
				if(files!=null&&files.length>0){
					for(int i=0;i<files.length;i++){//遍历目录下所有的文件
						files[i].delete();
					}
				}
			}
		}
	}
	
	//删除该数据库文件
	public static void deleteDBDataByName(JSONObject attOrDocPro){
		//获取数据库名
		String username=attOrDocPro.optString("ext1");
		//判断数据库文件存在否
		File db_Path=new File(BaseApplication.DBPATH);
		// optString returns an empty string when "ext1" is absent, which gives the file name
		// "_en.sqlite". Example: "u1" maps to DBPATH + "u1_en.sqlite".
		if(db_Path.exists()){
			username=username+"_en";
			File dbFile = new File(BaseApplication.DBPATH+username+".sqlite");
			if(dbFile.exists()){
				//删除该数据库文件
				dbFile.delete();
			}
		}
	}
	
	//删除DBPATH目录下所有数据库文件
	public static void deleteAllDBData(){
		File db_Path=new File(BaseApplication.DBPATH);
		if(db_Path.exists()){
			// Direct entries of DBPATH are deleted one by one; the folder itself is removed only
			// when it is empty or is a file.
			if(db_Path.isFile()||db_Path.list().length==0){
				db_Path.delete();
			}else
			{
				File[] dbfiles=db_Path.listFiles();
				for(int i=0; i<dbfiles.length;i++)
				{
					dbfiles[i].delete();
				}
			}
		}
	}
	
	/**
	 * 删除临时目录文件 下载的文件在此目录解密
	 *@return void
	 */
	public static void deleteTempdirFile(){
		
		// Same cleanup as the third block of deleteRelativeData, limited to TEMPFILEPATH.
		File temp_file=new File(BaseApplication.TEMPFILEPATH);
		if(temp_file.exists()){
			if(temp_file.isFile()||temp_file.list().length==0){//如果是文件
				temp_file.delete();//删除这个文件
			}else{
				File files[]=temp_file.listFiles();//声明目录下所有的文件 files[];
				if(files!=null&&files.length>0){
					for(int i=0;i<files.length;i++){//遍历目录下所有的文件
						files[i].delete();
					}
				}
			}
		}
	}
	
	//根据用户名，删除相应数据库文件
	public static void deleteDBFile(String username){
		String databaseName=username;
		//判断数据库文件存在否
		File db_Path=new File(BaseApplication.DBPATH);
		// Builds the same name as deleteDBDataByName, but from a plain user name: "u1" becomes
		// DBPATH + "u1_en.sqlite".
		if(db_Path.exists()){
			databaseName=databaseName+"_en";
			File dbFile = new File(BaseApplication.DBPATH+databaseName+".sqlite");
			if(dbFile.exists()){
				//删除该数据库文件
				dbFile.delete();
			}
		}
	}
	
	
}
