/*
 * Downloads one URL, or one byte range of it, over HttpURLConnection inside run(), and reports the
 * outcome to an Android Handler as messages tagged with handler_type. The listener and type must
 * be set before run executes, since every path except cancellation sends a message. In non-split
 * mode the body is written at offset startpos into a file under
 * BaseApplication.DOWNLOAD_FILE_PATH, with HTTP_RECEIVE_PROCESS progress messages along the way.
 * In split mode it is collected in memory and delivered under "resp" in the HTTP_RECEIVE_OBJECT
 * message. A missing length or an exception produces HTTP_RECEIVE_ERROR, and cancel() sets a flag
 * that the read loop polls.
 */
package com.drasania.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implementing RunnableFuture lets the engine be handed to an executor or Thread; the download
 * result travels through Handler messages, not through get().
 */
public class FileHttpEngine implements RunnableFuture<String> {

    // HTTP常数
    private static final String TAG = "HttpEngine";
    public static final String MOBILEENCODE = "UTF-8";
    /**
     * Charset used to turn iPostData into the request body bytes.
     */
    public static final String SENDENCODE = "UTF-8";
    // HTTP的各种状态
    //接收到了所有数据
	public static final int HTTP_RECEIVE_OBJECT = 1;
	//发生了 Exception错误 
	public static final int HTTP_RECEIVE_ERROR  = 2;
	//正在接收数据 
	public static final int HTTP_RECEIVE_PROCESS = 3;
	//接收截断了
	public static final int HTTP_RECEIVE_CANCEL = 4;

    // HTTP变量
    private String httpmethod; // 方法种类
    private OutputStream dos = null; // Output对象
    private InputStream dis = null; //Input对象
    /**
     * First serves as the 4096-byte read buffer, then is replaced by the bytes gathered in memory,
     * which stay empty in non-split mode.
     */
    byte[] resp = null; //接收到的数据
	/**
	 * Opened only in non-split mode, and closed and cleared in run's finally block.
	 */
	private RandomAccessFile file;
    
	// 是否取消了
    public boolean isCancel = false; 
	//是否整体传送完毕了
    public boolean isDone = false;	
	
    // server地址+端口(url)和post数据
    private String serverurl = null;
    /**
     * May stay null, in which case an empty body is sent.
     */
    private String iPostData;
    
    //是否使用Proxy
	private boolean isProxy = false; 
	
	//消息监听
	private Handler iHttpListener; 
		
	// 开始位置
	private int startpos;
	// 块大小
	private int blocksize;
	// 文件大小
	private int fileSize;
	
	// handler类型
	private int handler_type;
	
	// 是否多线程
	private boolean isSplit;
	private Context ctx;

	/*******************************************************
	 * 构造函数
	 * 
	 * @param serverUrl  server地址+端口
	 * @param isSplit    是否是多线程
	 ******************************************************/	
	public FileHttpEngine(String serverUrl, String httpmethod,int startpos, int blocksize,int fileSize,boolean isSplit,Context ctx) {
		// Url
		this.serverurl = serverUrl;
		// 方法种类
		this.httpmethod = httpmethod;
		// 开始位置
		this.startpos = startpos;
		// 块大小
		this.blocksize = blocksize;
		// 取得文件总大小
		this.fileSize = fileSize;
		// 是否是多线程
		this.isSplit = isSplit;
		
		// 取消button初始化
		this.isCancel = false;
		this.ctx=ctx;

	}
	
	/*******************************************************
	 * 构造函数
	 * 
	 * @param serverUrl  server地址+端口
	 * @param postdata   post数据
	 * @param isSplit    是否是多线程
	 ******************************************************/	
	public FileHttpEngine(String serverUrl,String postdata, String httpmethod,int startpos, int blocksize,int fileSize,boolean isSplit,Context ctx) {
		// Url
		this.serverurl = serverUrl;
		// POST数据
		 this.iPostData = postdata;
		// 方法种类
		this.httpmethod = httpmethod;
		// 开始位置
		this.startpos = startpos;
		// 块大小
		this.blocksize = blocksize;
		// 取得文件总大小
		this.fileSize = fileSize;
		// 是否是多线程
		this.isSplit = isSplit;
		
		// 取消button初始化
		this.isCancel = false;
		this.ctx=ctx;

	}

	/**
	 * 设置 Handler
	 * @param handler
	 */
	public void setHttpListener(Handler handler) {
		// Must be set before run, because every outcome other than cancellation posts a message to
		// this handler.
		this.iHttpListener = handler;
	}
	
	/**
	 * 设置 handler 类型
	 * 
	 * @param handler_Type
	 */
	public void setHandlerType(int handler_Type) {
		// Echoed back under "handler_type" in every message, so one Handler can tell several
		// engines apart.
		handler_type = handler_Type;
	}
	
	/**
	 * 从serverUrl中截取Host+端口
	 * 
	 * @param serverUrl
	 * @return   
	 */
	private String getHost(String serverUrl){
		// 查找"//"的位置
		int index = serverUrl.indexOf("//");
		// 查找"//"之后第一个"/"的位置
		int endindex = serverUrl.indexOf("/",index+2);
		// 返回，中间的
		return serverUrl.substring(index+2,endindex);
	}

	/*******************************************************
	 * 工作线程
	 * 
	 * 下载数据，并通过 handler 通知进度和结果
	 ******************************************************/	

    public void run() {
		URL server = null;
		HttpURLConnection httpconn = null;
		try {
			if (isProxy) {
				// 使用Proxy
				server = new URL(serverurl.replace(getHost(serverurl), "10.0.0.172:80"));
			} else {
				//直接连接
                server = new URL(serverurl);
			}
			
			//初始化连接参数
			httpconn = (HttpURLConnection) server.openConnection();
			// 设置接口可通讯
			httpconn.setDoInput(true);
			// 如果总大小大于20K
			// 设置RequestProperty
			if (fileSize > 20*1024) {
				// 如果总大小大于分组大小
				if (fileSize > blocksize) {
					// 如果总长度-开始位置< 分组大小,证明这时候是最后剩下的块,只有少部分
					if (fileSize - startpos < blocksize) {
						// Example: with fileSize 100000, blocksize 30000 and startpos 90000, only
						// 10000 bytes remain, which is less than 30000, so the open-ended
						// "bytes=90000-" is sent; with startpos 30000, "bytes=30000-59999" is sent
						// instead. Files of 20480 bytes or less get no Range header and are
						// fetched whole.
						httpconn.setRequestProperty("Range", "bytes=" + startpos+ "-");
					} else {
						// 开始-结束位置
						httpconn.setRequestProperty("Range", "bytes=" + startpos+ "-"+(startpos+blocksize-1));						
					}
				} else {
					//不需要分组
					// 开始-结束位置
					httpconn.setRequestProperty("Range", "bytes=" + startpos+ "-"+(startpos+fileSize-1));						
				}
			}
			// 不设置输出
			httpconn.setDoOutput(false);
			// 设置要传输的方法(POST,GET等)
			httpconn.setRequestMethod(httpmethod);
			// 由于只是传输XML,因此设成text/xml
			httpconn.setRequestProperty("Content-Type",
					"text/xml");
			//装入cookie 
			httpconn.setRequestProperty("Cookie",
					SettingsModel.instance.getCookie());
			//服务器请求的超时时间
			httpconn.setConnectTimeout(30*1000);
			//服务器响应的超时时间
			httpconn.setReadTimeout(30*1000);
			//发送byte 大小
			byte[] sendbyte = iPostData == null ? new byte[0] : iPostData.getBytes(SENDENCODE);
			// Content-Length is set only for POST, and it has to be set before connect because
			// headers cannot change afterwards.
			if(httpmethod.equals("POST")){
				// 设置发送的byte大小
				httpconn.setRequestProperty("Content-Length", "" + sendbyte.length);
			}
			// 连接至网络
			httpconn.connect();	
			if(httpmethod.equals("POST")){
				// 设置OutputStream
				dos = httpconn.getOutputStream();
				// 发送byte
				dos.write(sendbyte);
				dos.flush();
				// 关闭连接
				dos.close();				
			}

			// HttpURLConnection gives -1 when the length is unknown, and both that and 0 go to the
			// error branch below; for a Range request this is the length of the returned part.
			int contentLength = httpconn.getContentLength();
			Log.d(serverurl,contentLength+"");
			
			// 如果大小大于0
			if (contentLength > 0) {
				// 如果不是分组中
				if (!isSplit) {
					// 将传送大小作成整体大小,虽然变量名是blocksize,实际用作文件大小
					blocksize = contentLength;
					
					// 创建下载文件目录
					File courseware_path = new File(BaseApplication.DOWNLOAD_FILE_PATH);
					// mkdirs also creates any missing parent folders.
					if(!courseware_path.exists()) {
						// 无此文件目录
						// 创建新文件目录
						courseware_path.mkdirs();
					}
					
					// 取得文件名
			        String name = new StringBuilder().append(serverurl.hashCode()).toString();
					// 准备下载的文件名(路径＋文件名)
					String filepath = new StringBuilder().append(BaseApplication.DOWNLOAD_FILE_PATH).append(name).toString();//拧成一个绝对路径
					// 新建文件
					File f = new File(filepath); 
					// The file name is the URL's hashCode in decimal, so repeated requests for the
					// same URL write into the same file, and the seek below places this part at
					// its byte offset; opening in "rw" mode reuses an existing file without
					// truncating it.
					if (!f.exists()) {
						// 无此文件
						f.createNewFile();
					}

					// 设置file
					file = new RandomAccessFile(f, "rw");
					// 移动到开始位置
					file.seek(startpos);
				}
				
				// 取得InputStream
				dis = httpconn.getInputStream();
				// buffer
				resp = new byte[4096];	
				// 临时内存空间
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				// 已经处理的大小
				int process = 0; 
				// 用来显示progress的临时变量
				int temp = 0;
				// 持续接收网络传送的数据，直到传送完毕
				while (!isCancel) {		
					// 接收网络传送来的BYTE
					int bytesread = dis.read(resp);	
					// 符合结束条件
					if (bytesread <= 0 || process >= blocksize) {
						// The size check runs after a read, so in split mode reading stops once
						// blocksize bytes are collected, and the chunk read in that last pass is
						// not stored; in non-split mode blocksize equals contentLength, so the
						// stream normally ends first.
						break;
					}
					// Non-split data goes straight to disk, and the final message then carries no
					// bytes; split data stays in memory for the final message.
					if (!isSplit) {
						// 如果不是分区，直接写文件
						file.write(resp, 0, bytesread);
					} else { 
						// 如果是分区，写入临时内存，最后通过消息返回
						bout.write(resp, 0, bytesread);
					}
					// 计算已经读取的大小
					process += bytesread;
					
					// 如果不是分区
					if (!isSplit){
						// 显示进度条
						if (process - temp >= 4096) {
							// Progress is sent at most once per 4096 new bytes; for example, reads
							// of 4096, 1000 and 3096 bytes send messages at 4096 and again at
							// 8192.
							temp = process;

							// 创建对应的Message
							Message msg = new Message();
							// 设定状态
							msg.what = HTTP_RECEIVE_PROCESS;
							// 建立Bundle放入各种必要数据
							Bundle bundler = new Bundle();
							// 设定handler类型
							bundler.putInt("handler_type", handler_type); 								
							// Reports the total expected bytes and the bytes received so far,
							// which lets the handler compute a percentage.
							bundler.putInt("contentLength", contentLength);								
							bundler.putInt("process", process);
							// 设置Bundle
							msg.setData(bundler);
							// 发信息给handler处理
							iHttpListener.sendMessage(msg);
						}
					}
					// Pauses 50 ms after each chunk, which throttles the download; an interrupt
					// here ends the run through the catch block.
					Thread.sleep(50);
				}
				// In non-split mode bout was never written to, so resp becomes an empty array.
				resp = bout.toByteArray();
				bout.close();					
				//关闭InputStream
				dis.close();
				
				// 正常结束
				if (!isCancel) {
					// isDone is set only when a download with a positive length completes without
					// cancellation; errors leave it false.
					isDone = true;
					// 准备发送Message
					Message msg = new Message();
					// 设定状态
					msg.what = HTTP_RECEIVE_OBJECT;
					// 建立Bundle放入各种必要数据
					Bundle bundler1 = new Bundle();
					
					// 设定handler类型
					bundler1.putInt("handler_type", handler_type); 
					
					// Carries the received block in split mode, or an empty array in non-split
					// mode.
					bundler1.putByteArray("resp", resp);
					
					// 设置Bundle
					msg.setData(bundler1);
					// 发信息给handler处理
					iHttpListener.sendMessage(msg);
				}
			} else {
				// 不正常结束
				if (!isCancel) {
					// 准备发送Message
					Message msg = new Message();
					// 设定状态
					msg.what = HTTP_RECEIVE_ERROR;
					// 建立Bundle放入各种必要数据
					Bundle bundler = new Bundle();
					// 设定错误代码
					bundler.putInt("error", -1);
					// 设定handler类型
					bundler.putInt("handler_type", handler_type); 
					// 设置Bundle
					msg.setData(bundler);
					// 发信息给handler处理
					iHttpListener.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// 按照错误处理
			if (!isCancel){
				// Logs only when the exception carries a message, but the error message is sent
				// either way.
				if (e!=null && e.getMessage() != null){
					Log.e(TAG, e.getMessage(),e);
				}
				// 准备发送Message
				Message msg = new Message();
				// 设定状态
				msg.what = HTTP_RECEIVE_ERROR;
				// 建立Bundle放入各种必要数据
				Bundle bundler = new Bundle();
				// 设定错误代码
				bundler.putInt("error", -1);
				// 设定handler类型
				bundler.putInt("handler_type", handler_type); 
				// 设置Bundle
				msg.setData(bundler);
				// 发信息给handler处理
				iHttpListener.sendMessage(msg);
			}
		}finally{
			try {
				// 消除内存
				if (dis != null){
					// 关闭InputStream
					dis.close();
				}
				// The input stream is closed again here even after the normal path has already
				// closed it, and the reference is then cleared.
				dis = null;			
				if(httpconn != null){
					// 关闭网络连接
					httpconn.disconnect();
				}				
				
				// Releases the download file on every path, including errors and cancellation.
				if(this.file != null){
					this.file.close();
					this.file = null;
				}
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(),ex);
			}		

		}
	}

	/*******************************************************
	 * post数据getter
	 * 
	 * @return 发送数据
	 ******************************************************/
	public String getiPostData() {
		return iPostData;
	}


	/*******************************************************
	 * post数据setter
	 * 
	 * @param iPostData 发送数据
	 ******************************************************/
	public void setiPostData(String iPostData) {
		this.iPostData = iPostData;
	}

	/*******
	 * 
	 * Cancel处理
	 * 
	 * mayInterruptIfRunning 是否允许取消正在执行却没有执行完毕的任务
	 */
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// Sets the flag to the argument, so cancel(false) clears an earlier cancellation; the read
		// loop checks the flag before each read, and a cancelled run sends no final message.
		isCancel = mayInterruptIfRunning;
		return isCancel;
	}

	public boolean isCancelled() {
		return isCancel;
	}

	/**
	 * Returns true only after a completed download that was not cancelled.
	 */
	public boolean isDone() {
		return isDone;
	}

	public String get() throws InterruptedException, ExecutionException {
		return null;
	}

	public String get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return null;
	}

}
