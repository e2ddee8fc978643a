/*
 * Turns raw UTF-8 JSON replies from the server into results for the app: maps with counts, model
 * objects, lists, strings and flags. For many replies it also writes the data into local SQLite
 * stores through MPLearning_SQLiteService, MPNews_SQLiteService and MPSharing_SQLiteService. Every
 * public method except handleTimeoutandLockout first clears the shared static fields
 * HttpMsg.response_st and HttpMsg.response_msg, then copies the envelope's "st" into them (and
 * "msg" too, in all but parseClearDataResponseFromJson), so a caller reads them right after the
 * call to learn the server status. Only "st" equal to "0" leads on to the "body" object and its
 * "data" entry. Most methods are synchronized on the class and so run one at a time; the account,
 * product, order, pay-config, thoughts, website-URL, update-check and apply parsers are not.
 * Exceptions are logged or printed and turned into null, 0, false or an incomplete map instead of
 * being thrown.
 */
package com.drasania.http.response;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.drasania.common.UserModel;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPNews_SQLiteService;
import com.drasania.db.MPSharing_SQLiteService;
import com.drasania.http.HttpMsg;
import com.drasania.model.CategoryModel;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.DocumentModel;
import com.drasania.model.MPPAccountInfo;
import com.drasania.model.MPPAliPayConfig;
import com.drasania.model.MPPProductModel;
import com.drasania.model.QuestionaireInfo;
import com.drasania.model.ScoreCardTemplateModel;
import com.drasania.model.ScoreRankingModel;
import com.drasania.model.ThoughtModel;
import com.drasania.model.UserRankingModel;
import com.drasania.utils.OFUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no state of its own apart from TAG; results reach callers through return values and the two
 * HttpMsg status fields.
 */
public class MPL_Response {
	
	/**
	 * Tag for every Log.e call in this class; parseClearDataResponseFromJson prints its stack
	 * trace instead.
	 */
	private static final String TAG = "MPL_Response";
	
	/**
	 * Parse the CoursewareFeedbackForm response data form json string
	 * @return Map<String, Object> 
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parseDownloadCoursewareFeedbackResponseFromJson(byte[] response_data, int learningsessionid, int coursewareid)
	{
		// Clearing the shared status first means that on null input, or when the JSON cannot be
		// read, callers see null status rather than a value left over from an earlier call.
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// Three outcomes: null input gives a null map, a non-"0" status gives an empty map, and
		// success gives a map with returnCount; an exception is only logged, so the map comes back
		// without returnCount.
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				// Malformed text, or a missing "st" or "msg", raises a JSONException that the
				// catch below handles like any other failure.
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				// Only "0" counts as success, as in every parser of this class; the empty map is
				// returned before the body is touched, so nothing is stored.
				if( ! "0".equals(st) ){
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");
				
				// The same map is handed to the SQLite service, so it can add entries of its own
				// before returnCount is set; the two ids from the caller are forwarded unchanged.
				int returned = MPLearning_SQLiteService.processCoursewareFeedbackFormResponse(bodyArray_data, returnMap, learningsessionid, coursewareid);
				returnMap.put("returnCount", returned);			
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the QuestionaireForm response data form json string
	 * @return Map<String, Object>
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parseDownloadQuestionaireResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");
				
				// Same flow as the courseware feedback parser; only the exception path differs.
				int returned = MPLearning_SQLiteService.processQuestionaireFormResponse(bodyArray_data, returnMap);
				returnMap.put("returnCount", returned);			
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				// Here an exception yields null, so callers get null for both missing input and
				// failures, while a rejected status still yields an empty map.
				return null;
			}
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the response data form json string
	 * @return QuestionaireInfo
	 */
	public static QuestionaireInfo parseDownloadApplyResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		// Returns null for null input, a non-"0" status, an id of 0 or any missing field;
		// otherwise a filled QuestionaireInfo.
		QuestionaireInfo question = null;
		if( response_data == null ){
			question = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return question;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				// data must be a single object here, not an array as in the other download
				// parsers.
				JSONObject bodyArray_data = bodyObject.getJSONObject("data");
				
				question = new QuestionaireInfo();  
				// optInt falls back to 0 when id is missing, null or not numeric, and 0 is read as
				// "no questionnaire": {"id":0} gives null, while {"id":12,...} goes on to fill the
				// object.
				int id = bodyArray_data.optInt("id", 0);
				if(id == 0){
					question = null;
				}else{
					question.setId(id);
					// From here every field is required: getInt and getString throw on a missing
					// key, and the catch turns the whole result into null.
					question.setCoursewareId(bodyArray_data.getInt("coursewareid"));
					question.setName(bodyArray_data.getString("name"));
					question.setDescription(bodyArray_data.getString("description"));
					question.setTotalScore(bodyArray_data.getString("total_score"));
					question.setIcon(bodyArray_data.getString("icon")); 
					question.setContent(bodyArray_data.getString("content"));
					question.setDefunct(bodyArray_data.getString("defunct"));
					question.setRowversion(bodyArray_data.getString("rowversion"));
					question.setPassRate(bodyArray_data.getString("passrate"));
				}
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
				question = null;
			}
		}
		
		return question;
	}
	
	
	/**
	 * Parse the QuestionaireResultForm response data form json string
	 * @return Map<String, Object>
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parseDownloadQuestionaireResultResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");
				
				// Results go through processQuestionaireResultFormResponse; as with the
				// questionnaire parser, an exception returns null rather than the map.
				int returned = MPLearning_SQLiteService.processQuestionaireResultFormResponse(bodyArray_data, returnMap);
				returnMap.put("returnCount", returned);			
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				return null;
			}
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the PublishAndRemind response data form json string
	 * @return Map<String, Object>
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parsePublishAndRemindResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");
				
				// Unlike its neighbours, this reply is stored by the news service; an exception is
				// logged and the map is returned without returnCount.
				int returned = MPNews_SQLiteService.processNewsFormResponse(bodyArray_data, returnMap);
				returnMap.put("returnCount", returned);			
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the UserAnswer response data form json string
	 * @return Map<String, Object>
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parseUploadQuestionaireResultResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				// No body is read from this upload reply; the status alone decides the result.
				if( ! "0".equals(st) ){
					return returnMap;
				}			
				
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				return returnMap;
			}
			
			// Reached only when the status is "0", so returnCount 1 just marks the upload as
			// accepted; a rejected status or a parse failure returns the empty map instead.
			returnMap.put("returnCount", 1);
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the UploadCoursewareFeedback response data form json string
	 * @return Map<String, Object>
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parseUploadCoursewareFeedbackResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returnMap;
				}			
				
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				return returnMap;
			}
			
			// Same outcome rules as the questionnaire-result upload: null for null input, an empty
			// map for rejection or failure, returnCount 1 for acceptance.
			returnMap.put("returnCount", 1);
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the UploadActionDetails response data form json string
	 * @return Map<String, Object>
	 * 			int - returnCount
	 */
	public static synchronized Map<String, Object> parseUploadActionDetailsResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returnMap;
				}			
				
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				return returnMap;
			}
			
			// The action-details upload follows the same pattern; when returnCount is present it
			// is always 1.
			returnMap.put("returnCount", 1);
		}
		
		return returnMap;
	}
	
	
	public static synchronized boolean parseClearDataResponseFromJson(byte[] response_data, String db_name){
		// isOk becomes false only for null input or a non-"0" status.
		boolean isOk = true;
		HttpMsg.response_st = HttpMsg.response_msg = null;
		if( response_data == null ){
			isOk = false;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				JSONObject jsonObject = new JSONObject(tmp_str);
				String st = jsonObject.getString("st");
				// Only st is copied; response_msg stays null after this call.
				HttpMsg.response_st = st;
				if( ! "0".equals(st) ){
					isOk = false;
				}
				
				// The status check only sets the flag, so the file at db_name is deleted on every
				// reply that parses, whatever st says.
				File db_file = new File(db_name);
				if( db_file.exists() )
					db_file.delete();
			} catch (Exception e) {
				// Exceptions are printed to standard error rather than logged with TAG, and they
				// do not change isOk.
				e.printStackTrace();
			}
		}
		return isOk;
	}
	

	/**
	 * Parse the response data form json string
	 * @return Map<String, Object> 
	 * 			List<CourseInfo> - returnPackage
	 */
	public static synchronized Map<String, Object> parseCourseListResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// Allocated before the null check; it reaches the map only when every element parses.
		List<CourseInfo> clist = new ArrayList<CourseInfo>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				// A rejected status returns the empty map, so callers check for returnPackage
				// rather than for null.
				if( ! "0".equals(st) ){
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");
				
				for( int i = 0 ; i < bodyArray_data.length(); i ++ ){    				
					JSONObject bodyObject_inner = (JSONObject)bodyArray_data.getJSONObject(i);
					
					CourseInfo obj = new CourseInfo();
					// getString returns the value as text whether the JSON holds a number or a
					// string, and parseInt turns it back: 42 and "42" both give 42, while a
					// non-numeric value throws and drops the whole list.
					obj.setLearningSessionId(Integer.parseInt(bodyObject_inner.getString("learningsessionid")));
					obj.setName(bodyObject_inner.getString("coursename"));
					obj.setPackageSize(bodyObject_inner.getString("size"));
					obj.setRowversion(bodyObject_inner.getString("rowversion"));
					// Each listed course starts as not prepared (0), whatever is stored locally.
					obj.setIsPrepared(0);
					
					// The description comes from the locally stored course with the same learning
					// session id, not from the reply; if that lookup fails or gives null, the
					// exception is caught and returnPackage is never set.
					CourseInfo c = MPLearning_SQLiteService.getCourseByLearningSessionId(obj.getLearningSessionId());
					obj.setDescription(c.getDescription());
					
					clist.add(obj);
				}
				
				// Put only after every element has parsed, so one bad element discards the whole
				// list.
				returnMap.put("returnPackage", clist);			
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		
		return returnMap;
	}
	
	
	/**
	 * Parse the response data form json string
	 * @return Map<String, Object> 
	 * 			int - returnCount
	 * 			List<CoursewareInfo> - filePath
	 */ 
	public static synchronized Map<String, Object> parseCourseDataResponseFromJson(byte[] response_data, int isHistory, boolean isOffline, boolean isSingle,
			int courseId, int categoryId)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		// On success this holds returnCount and filePath, plus learningsessionid when isSingle is
		// set and whatever the SQLite services add.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// Gets one CoursewareInfo per non-defunct courseware of each non-defunct course, returned
		// under filePath.
		List<CoursewareInfo> filePath = new ArrayList<CoursewareInfo>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					// Status "4444" also updates the course stage by category and course id in the
					// sharing store before the empty map is returned; other rejected statuses
					// store nothing.
					if("4444".equals(st))
						MPSharing_SQLiteService.updateCourseStageByCategory(categoryId, courseId);
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");
				
				// Runs before any course from this reply is stored, and only for enrolled courses
				// fetched online; history (1), offline learning (-1) and offline calls skip it.
				if(isHistory == 0 && !isOffline)
					MPLearning_SQLiteService.updateAllCourseDefunct(); // update all records to defunct status firstly
				
				// The first loop only gathers courses and raw JSON arrays; nothing from the reply
				// is stored until the whole body has parsed, so a malformed element aborts before
				// any processCourse call.
				ArrayList<CourseInfo> courseArray_datalist = new ArrayList<CourseInfo>();
				ArrayList<JSONArray> coursewareArray_datalist = new ArrayList<JSONArray>();
				ArrayList<JSONArray> questionaireArray_datalist = new ArrayList<JSONArray>();
				ArrayList<JSONArray> questionairehistoryArray_datalist = new ArrayList<JSONArray>();
				
				int returned = 0;
				for( int i = 0 ; i < bodyArray_data.length(); i ++ ){    				
					JSONObject bodyObject_inner = (JSONObject)bodyArray_data.getJSONObject(i);			
					JSONObject coursedata = (JSONObject)bodyObject_inner.getJSONObject("coursedata");					
					
					// An element whose coursedata lacks either id, or has it null, is skipped
					// along with all its coursewares and questionnaires.
					if( !coursedata.isNull("courseid") && !coursedata.isNull("learningsessionid") ){
						CourseInfo obj = new CourseInfo();
						obj.setId(coursedata.getInt("courseid"));
						obj.setLearningSessionId(coursedata.getInt("learningsessionid"));
						// With several courses in the reply, each one overwrites this key, so the
						// last course's id is kept.
						if(isSingle){ 
							returnMap.put("learningsessionid", coursedata.getInt("learningsessionid"));
						}
						
						obj.setName(coursedata.getString("coursename"));
						obj.setDescription(coursedata.getString("coursedescription"));
						obj.setIcon(coursedata.getString("courseicon"));
						obj.setStage(coursedata.getInt("coursestage")); // course stage
						obj.setStartDate(coursedata.getString("coursestartdate"));
						obj.setEndDate(coursedata.getString("courseenddate"));
						// Sequence is always reset to 0.
						obj.setSequence(0);	
						obj.setDefunct(coursedata.getString("coursedefunct"));    						
						obj.setRowversion(coursedata.getString("courserowversion"));
						obj.setType(coursedata.getString("coursetype"));
						    						
						// The three known values are copied as they are; any other isHistory
						// leaves ishistory unset on the object.
						if(isHistory == 0) {// Enrolled courses
							obj.setIshistory(0);
						}else if(isHistory == 1) { // history
							obj.setIshistory(1);
						}else if(isHistory == -1) { // Offline learning
							obj.setIshistory(-1);
						}
						// optString gives "" when studytype is absent; the other course fields
						// above are required.
						obj.setStudyType(coursedata.optString("studytype"));
						
						courseArray_datalist.add(obj);
						
						// Only a course whose defunct flag is exactly "N" contributes coursewares,
						// files and questionnaires; a course flagged otherwise is still stored
						// through processCourse below, without them.
						if( "N".equals(obj.getDefunct()) ){
							// Courseware package
							JSONArray coursewareArray_data = bodyObject_inner.getJSONArray("coursewarelist"); // the courseware info
							// The whole array is kept for storage, including coursewares flagged
							// "Y" that are left out of filePath.
							coursewareArray_datalist.add(coursewareArray_data);    
							// return the filePath into a list    							
							for( int j = 0 ; j < coursewareArray_data.length(); j ++ ){
								 JSONObject coursewJsonObject = (JSONObject)coursewareArray_data.get(j);
								 // A courseware goes into filePath unless coursewaredefunct is
								 // "Y"; a missing key throws and aborts the whole parse.
								 if( coursewJsonObject.getString("coursewaredefunct")!=null&&!coursewJsonObject.getString("coursewaredefunct").equals("Y") ){
									 CoursewareInfo cw = new CoursewareInfo();
									 cw.setId(coursewJsonObject.getInt("id"));
									 cw.setLearningSessionId(coursewJsonObject.getInt("learningsessionid"));
									 cw.setCourseId(coursewJsonObject.getInt("courseid"));
									 cw.setFileName(coursewJsonObject.getString("file_name"));
									 // path is optional and becomes "" when absent; the other
									 // courseware fields are required.
									 cw.setPath(coursewJsonObject.optString("path"));
									 cw.setFileSize(coursewJsonObject.getString("file_size"));
									 filePath.add(cw);
								 }
							}
							
							// Questionaire
			    			if( !bodyObject_inner.isNull("questionairelist") ){
			    				// Questionnaire and result lists are optional; a missing or null
			    				// key just adds nothing.
			    				JSONArray questionaireArray_data = bodyObject_inner.getJSONArray("questionairelist");
			    				questionaireArray_datalist.add(questionaireArray_data);
			    			}
			    			
			    			if(!bodyObject_inner.isNull("questionairehistorylist")){
			    				// Questionaire result
			    				JSONArray questionairehistoryArray_data = bodyObject_inner.getJSONArray("questionairehistorylist");
			    				questionairehistoryArray_datalist.add(questionairehistoryArray_data);
			    			}
						}
						
					}    				
				}
				
				// returnCount is the sum of processCourse results only; coursewares and
				// questionnaires do not add to it.
				for(int i = 0; i < courseArray_datalist.size(); i ++){
					CourseInfo assetPackage = courseArray_datalist.get(i);
					int returnNum = MPLearning_SQLiteService.processCourse(assetPackage);
					returned += returnNum;
				}
				
				// Stores run in a fixed order (courses, then coursewares, then questionnaires,
				// then questionnaire results), each list in reply order, and each service call
				// receives returnMap.
				for(int i = 0; i < coursewareArray_datalist.size(); i ++){
					JSONArray coursewareArray_data = coursewareArray_datalist.get(i);
					MPLearning_SQLiteService.processCoursewareFormResponse2(coursewareArray_data, returnMap);
				}
				
				for(int i = 0; i < questionaireArray_datalist.size(); i ++){
					JSONArray questionaireArray_data = questionaireArray_datalist.get(i);
					MPLearning_SQLiteService.processQuestionaireFormResponse2(questionaireArray_data, returnMap);
				}
				
				for(int i = 0; i < questionairehistoryArray_datalist.size(); i ++){
					JSONArray questionairehistoryArray_data = questionairehistoryArray_datalist.get(i);
					MPLearning_SQLiteService.processQuestionaireResultFormResponse2(questionairehistoryArray_data, returnMap);
				}
				
				returnMap.put("returnCount", returned);	
				returnMap.put("filePath", filePath);
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				// Any failure sets returnCount to 0; filePath is put only at the end of the
				// success path, and rows stored before the failure are not rolled back here.
				returnMap.put("returnCount", 0);
			}
		}
		return returnMap;
	}  
	
	public static synchronized Map<String, Object> parseNewsCountResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		Map<String, Object> returnMap = new HashMap<String, Object>();
		if( response_data == null ){
			returnMap = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8"); 
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returnMap;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONObject datab = (JSONObject)bodyObject.getJSONObject("data");
				// newscount is required; a missing key or non-numeric value is logged and the map
				// is returned without returnCount.
				int count = datab.getInt("newscount");
				returnMap.put("returnCount", count);			
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		
		return returnMap;
	}
	
	public static synchronized Boolean handleTimeoutandLockout(Activity ctx, String status, String msg){
		// Returns true only for status "-1" or "-2", which are handled the same way; null or any
		// other status returns false and leaves the activity alone.
		Boolean isHandled = false;
		Intent intent = new Intent();
		if(status!=null&&status.equals("-1")){
			// handled the timeout 
			intent.putExtra("msg", msg);
			// Result code 999, with the server message in the "msg" extra, goes back to the
			// activity that started ctx, and finish closes ctx, so ctx is finishing whenever true
			// comes back.
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}else if(status!=null&&status.equals("-2")){
			// handled the lock out
			intent.putExtra("msg", msg);
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}
		
		return isHandled;
	}
	
	public static synchronized int parseMPSharingDdownloadCategoryResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		// Counts only top-level categories added; nodes stored by processChildrens are not
		// included.
		int returned = 0;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returned;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				
				// A null or absent data returns 0 before the store is changed.
				if(bodyObject.isNull("data")) return returned;
				JSONObject bodyObject_data = (JSONObject)bodyObject.getJSONObject("data");
				// status and rowversion are required; the same rowversion is stamped on every node
				// of the tree.
				String status = bodyObject_data.getString("status");
				String rowversion = bodyObject_data.getString("rowversion");
				// "noChange" returns 0 and leaves the stored categories as they are.
				if("noChange".equals(status)) return returned;
				
				// Every stored sharing category is marked defunct before the new tree is read,
				// even when content turns out empty or missing.
				MPSharing_SQLiteService.updateAllMPSharingCategoryDefunct();
				
				JSONArray bodyArray_content = bodyObject_data.getJSONArray("content");
				
				// With an empty content array nothing is added and the course cascade below is
				// skipped.
				if( bodyArray_content!=null && bodyArray_content.length() > 0){
					for(int i = 0; i < bodyArray_content.length(); i ++){
						CategoryModel model = new CategoryModel();
						JSONObject obj = (JSONObject) bodyArray_content.get(i);
						int id = obj.getInt("id");
						model.setId(id);
						model.setName(obj.getString("name"));
						model.setSubheadingName(obj.getString("title"));
						model.setType(obj.getString("type"));
						// The whole meta object is kept as JSON text besides the fields pulled out
						// of it.
						model.setMetas(obj.getJSONObject("meta").toString());
						
						JSONObject metaObj = obj.getJSONObject("meta");
						// courseId wins over docId, and a node with neither gets 0; both are read
						// as text and parsed, so {"courseId":"57"} gives 57 and {"docId":9} gives
						// 9.
						if(!metaObj.isNull("courseId"))
							model.setLeafNodeId(Integer.parseInt(metaObj.getString("courseId")));
						else if(!metaObj.isNull("docId"))
							model.setLeafNodeId(Integer.parseInt(metaObj.getString("docId")));
						else
							model.setLeafNodeId(0);
						
						if(!metaObj.isNull("openDoc"))
							model.setOpenDoc(metaObj.getString("openDoc"));
						
						if(!metaObj.isNull("accessMsg"))
							model.setAccessMsg(metaObj.getString("accessMsg"));
						
						if(!metaObj.isNull("description"))
							model.setDescription(metaObj.getString("description"));
						
						// lockStatus is "1" unless meta carries a non-null value, whose text is
						// used instead.
						if(!metaObj.isNull("lockStatus"))
							model.setLockStatus(metaObj.optString("lockStatus", "1"));
						else
							model.setLockStatus("1");
						
						// Top-level nodes have parent 0 and depth 0; groupIndex is the 1-based
						// position, so the third item gets 3.
						model.setParentKnotId(0);
						model.setHierarchyindex(0);
						model.setGroupIndex(i + 1);
						model.setRowversion(rowversion);
						
						// Stored before its children, so each parent row exists before
						// processChildrens adds rows that point to it.
						returned += MPSharing_SQLiteService.addMPSharingCategory(model);
						
						// getJSONArray needs a children key on every top-level node; without one
						// the parse stops there, with earlier nodes already stored.
						JSONArray childArray = obj.getJSONArray("children");
						if(childArray!=null&&childArray.length()>0){
							processChildrens(childArray, id, rowversion, 1); // first layer
						}
					}
					
					// Each category returned here that has both a positive learning session id and
					// a positive leaf node id also gets its course and that course's coursewares
					// marked defunct.
					List<CategoryModel> cList = MPSharing_SQLiteService.getMPSharingCategoryByDefunct();
					if(cList!=null&&cList.size()>0){
						for(int i = 0; i < cList.size(); i ++){
							CategoryModel temp = cList.get(i);
							if(temp.getLearningSessionId()>0&&temp.getLeafNodeId()>0){
								// When it has learningsessionid, that means it is a course node, so we need to set the course
								// and coursewares in the course are defunct.
								MPSharing_SQLiteService.updateCourseDefunctByIds(temp.getLearningSessionId(), temp.getLeafNodeId());
								MPSharing_SQLiteService.updateCoursewareDefunctByCourse(temp.getLearningSessionId(), temp.getLeafNodeId());
							}
						}
					}
				}
				
			} catch (Exception ex) {	
				// A failure part way leaves the defunct marking and any nodes added so far in the
				// store, and returns the count reached so far.
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		return returned;
	}
	
	private static synchronized void processChildrens(JSONArray childrensArray,int parentId,String rowversion, int index){
		// Walks the tree depth first, storing each child and then its own children before the next
		// sibling: for root 10 with children 11 and 12, where 12 has child 13, rows go 11 (parent
		// 10, depth 1, group 1), 12 (parent 10, depth 1, group 2), 13 (parent 12, depth 2, group
		// 1).
		try {
			// index is the depth of this level; each recursion passes index + 1.
			int hierarchyIndex = index;
			for(int i = 0; i < childrensArray.length(); i ++){
				JSONObject bodyObject = (JSONObject) childrensArray.get(i);
				CategoryModel obj = new CategoryModel();
				int id = bodyObject.getInt("id");
				obj.setId(id);
				obj.setName(bodyObject.getString("name"));
				obj.setSubheadingName(bodyObject.getString("title"));
				obj.setType(bodyObject.getString("type"));
				obj.setMetas(bodyObject.getJSONObject("meta").toString());
				
				JSONObject metaObj = bodyObject.getJSONObject("meta");
				if(!metaObj.isNull("courseId"))
					obj.setLeafNodeId(Integer.parseInt(metaObj.getString("courseId")));
				else if(!metaObj.isNull("docId"))
					obj.setLeafNodeId(Integer.parseInt(metaObj.getString("docId")));
				else
					obj.setLeafNodeId(0);
				
				if(!metaObj.isNull("openDoc"))
					obj.setOpenDoc(metaObj.getString("openDoc"));
				
				if(!metaObj.isNull("accessMsg"))
					obj.setAccessMsg(metaObj.getString("accessMsg"));
				
				if(!metaObj.isNull("description"))
					obj.setDescription(metaObj.getString("description"));
				
				// Child nodes also take credit, ordered, paytype and icon, which the top-level
				// category parser does not read.
				if(!metaObj.isNull("credit"))
					obj.setCredit(metaObj.getInt("credit"));
				
				if(!metaObj.isNull("ordered"))
					obj.setOrdered(metaObj.getString("ordered"));
				
				if(!metaObj.isNull("paytype"))
					obj.setPayType(metaObj.getString("paytype"));
				
				if(!metaObj.isNull("icon"))
					obj.setIcon(metaObj.getString("icon"));
				
				if(!metaObj.isNull("lockStatus"))
					obj.setLockStatus(metaObj.optString("lockStatus", "1"));
				else
					obj.setLockStatus("1");
				
				obj.setParentKnotId(parentId);
				obj.setHierarchyindex(hierarchyIndex);
				obj.setGroupIndex(i + 1);
				obj.setRowversion(rowversion);
				
				// Its return value is ignored, so child rows do not add to the caller's count.
				MPSharing_SQLiteService.addMPSharingCategory(obj);
				
				// Each child must carry a children key, even an empty one, or getJSONArray throws.
				JSONArray childArray = bodyObject.getJSONArray("children");
				if(childArray!=null&&childArray.length()>0){
					processChildrens(childArray, id, rowversion, hierarchyIndex + 1);
				}
			}
		} catch (Exception ex) {
			// The catch is per call: a failure stops the remaining siblings at this level and
			// their subtrees, while the caller's loop goes on with its own next node.
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	public static synchronized int parseMPSharingDdownloadDocumentByIdResponseFromJson(byte[] response_data, int documentId)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		int returned = 0;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					// On status "4444" the documents of the requested documentId are marked
					// defunct before returning 0.
					if("4444".equals(st)){
						MPSharing_SQLiteService.updateMPSharingDocumentDefunctByCategory(documentId);
					}
					return returned;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				
				if(bodyObject.isNull("data")) return returned;
				JSONObject bodyObject_data = (JSONObject)bodyObject.getJSONObject("data");
				// The category id from the reply, not the documentId parameter, is used both for
				// the defunct marking and for the new rows.
				int categoryId = bodyObject_data.getInt("id");
				
				// Existing documents of the category are marked defunct before its children are
				// read, so this happens even if children is missing and the parse then fails.
				MPSharing_SQLiteService.updateMPSharingDocumentDefunctByCategory(categoryId);
				
				JSONArray bodyArray_content = bodyObject_data.getJSONArray("children");
				
				if( bodyArray_content!=null && bodyArray_content.length() > 0){
					for(int i = 0; i < bodyArray_content.length(); i ++){
						DocumentModel model = new DocumentModel();
						JSONObject obj = (JSONObject) bodyArray_content.get(i);
						int id = obj.getInt("id");
						model.setId(id);
						model.setCategoryId(categoryId);
						model.setDocTitle(obj.getString("name"));
						model.setType(obj.getString("type"));
						model.setMeta(obj.getJSONObject("meta").toString());
						
						JSONObject metaObj = obj.getJSONObject("meta");
						// Each meta field is optional and left unset when absent or null; size
						// must be numeric when present.
						if(!metaObj.isNull("type"))
							model.setFileType(metaObj.getString("type"));
						
						if(!metaObj.isNull("filename"))
							model.setFileName(metaObj.getString("filename"));
						
						if(!metaObj.isNull("url"))
							model.setUrl(metaObj.getString("url"));
						
						if(!metaObj.isNull("size"))
							model.setFileSize(metaObj.getInt("size"));
						
						if(!metaObj.isNull("checksum"))
							model.setChecksum(metaObj.getString("checksum"));
						
						if(!metaObj.isNull("description"))
							model.setDescription(metaObj.getString("description"));
						
						// New rows are always active ("N") and numbered from 1 in reply order;
						// their rowversion comes from OFUtils rather than from the reply.
						model.setDefunct("N");
						model.setGorupIndex(i + 1);
						model.setRowversion(OFUtils.getCurrentDateTime());
						// The method returns the sum of these addMPSharingDocument results.
						returned += MPSharing_SQLiteService.addMPSharingDocument(model);
					}
				}
				
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		return returned;
	}
	
	public static synchronized ArrayList<CategoryModel> parseSearchCourseResponseFromJson(byte[] response_data)
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		// Returns null for null input, a rejected status or any failure, and an empty list when
		// data is empty; nothing is written to the store.
		ArrayList<CategoryModel> clist = new ArrayList<CategoryModel>();
		if( response_data == null ){
			clist = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				HttpMsg.response_st = jsonObject.getString("st");
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(jsonObject.getString("st")) ){
					clist = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					JSONArray bodyArray_data = bodyObject.getJSONArray("data");			
					
					if( bodyArray_data!=null && bodyArray_data.length() > 0){
						for(int i = 0; i < bodyArray_data.length(); i ++){ 
							JSONObject obj = (JSONObject) bodyArray_data.get(i);
							
							CategoryModel c = new CategoryModel();
							c.setName(obj.getString("name"));
							// id may be a JSON number or a string; a non-numeric value throws and
							// turns the whole result into null.
							c.setId(Integer.parseInt(obj.getString("id")));
							c.setType(obj.getString("type"));
							c.setMetas(obj.getJSONObject("meta").toString());
							
							JSONObject metaObj = obj.getJSONObject("meta");
							if(!metaObj.isNull("courseId"))
								c.setLeafNodeId(Integer.parseInt(metaObj.getString("courseId")));
							else if(!metaObj.isNull("docId"))
								c.setLeafNodeId(Integer.parseInt(metaObj.getString("docId")));
							else
								c.setLeafNodeId(0);
							
							if(!metaObj.isNull("description"))
								c.setDescription(metaObj.getString("description"));
							
							if(!metaObj.isNull("credit"))
								c.setCredit(metaObj.getInt("credit"));
							
							if(!metaObj.isNull("ordered"))
								c.setOrdered(metaObj.getString("ordered"));
							
							if(!metaObj.isNull("paytype"))
								c.setPayType(metaObj.getString("paytype"));
							
							if(!metaObj.isNull("icon"))
								c.setIcon(metaObj.getString("icon"));
							
							clist.add(c);
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				clist = null;
			}
		}
		
		return clist;
	}

	public static MPPAccountInfo parseMPPGetAccountInfoResponseFromJson(byte[] response_data) {
		MPPAccountInfo info = null;
		HttpMsg.response_st = HttpMsg.response_msg = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				// Created for any parsed envelope, so callers get st and msg back even for a
				// rejected status, in which case validdate and status stay unset.
				info = new MPPAccountInfo();
				info.setSt(st);
				info.setMsg(HttpMsg.response_msg);
				
				if( "0".equals(st) ){
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					JSONObject bodyArray_data = bodyObject.getJSONObject("data");
					// Missing fields fall back to "-" for validdate and "0" for status.
					info.setValidDate(bodyArray_data.optString("validdate", "-"));
					info.setStatus(bodyArray_data.optString("status", "0"));
				}
			} catch (Exception ex) {	
				// A parse failure discards the partly filled object and returns null.
				Log.e(TAG, ex.getMessage(), ex);
				info = null;
			}
		}
		
		return info;
	}

	public static ArrayList<MPPProductModel> parseMPPGetServiceProductsResponseFromJson(byte[] response_data) {
		ArrayList<MPPProductModel> list = null;
		HttpMsg.response_st = HttpMsg.response_msg = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				
				if( "0".equals(st) ){
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					JSONArray bodyArray_data = bodyObject.getJSONArray("data");
					
					// The list stays null for an empty data array, so callers see null rather than
					// an empty list when there are no products.
					if( bodyArray_data!=null && bodyArray_data.length() > 0){
						list = new ArrayList<MPPProductModel>();
						for(int i = 0; i < bodyArray_data.length(); i ++){ 
							JSONObject itemObj = bodyArray_data.getJSONObject(i);
							MPPProductModel model = new MPPProductModel();
							// All five product fields are required; one missing key makes the
							// whole result null.
							model.setPid(itemObj.getString("pid"));
							model.setName(itemObj.getString("name"));
							model.setDesc(itemObj.getString("desc"));
							model.setPrice(itemObj.getString("price"));
							model.setCurrency(itemObj.getString("currency"));
							list.add(model);
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				list = null;
			}
		}
		
		return list;
	}
	
	public static String parseMPPSubmitServiceOrderResponseFromJson(byte[] response_data) {
		String tradeno = null;
		HttpMsg.response_st = HttpMsg.response_msg = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( "0".equals(st) ){
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					JSONObject bodyArray_data = bodyObject.getJSONObject("data");
					// tradeno is required on success; null comes back for null input, a rejected
					// status, a missing body or a missing tradeno.
					tradeno = bodyArray_data.getString("tradeno");
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				tradeno = null;
			}
		}
		
		return tradeno;
	}

	public static MPPAliPayConfig parseMPPGetPayChannelConfigResponseFromJson(byte[] response_data) {
		MPPAliPayConfig info = null;
		HttpMsg.response_st = HttpMsg.response_msg = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return info;
				}
				// Created only after a "0" status, so a rejected reply returns null.
				info = new MPPAliPayConfig();
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONObject bodyArray_data = bodyObject.getJSONObject("data");
				
				// All five settings are required; any missing one turns the result into null
				// through the catch.
				info.setPartnerid(bodyArray_data.getString("partnerid"));
				info.setSellerid(bodyArray_data.getString("sellerid"));
				info.setRsaprivate(bodyArray_data.getString("rsaprivate"));
				info.setRsapkcs8(bodyArray_data.getString("rsapkcs8"));
				info.setNotifyurl(bodyArray_data.getString("notifyurl"));
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				info = null;
			}
		}
		
		return info;
	}
	
	public static List<CourseInfo> parseGetMyThoughtsListResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		List<CourseInfo> result = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				
				if( "0".equals(st) ){
					
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					JSONObject bodyObject_data = (JSONObject)bodyObject.getJSONObject("data");
					// Neither value is used, but getString makes both keys required: without them
					// the whole result is null.
					bodyObject_data.getString("status");
					bodyObject_data.getString("rowversion");
					
					JSONArray bodyArray_content = bodyObject_data.getJSONArray("content");		
					
					// An empty content array leaves the result null, not an empty list.
					if( bodyArray_content!=null && bodyArray_content.length() > 0){
						result = new ArrayList<CourseInfo>();
						
						for(int i = 0; i < bodyArray_content.length(); i ++){
							JSONObject jsonObj_inner = bodyArray_content.getJSONObject(i);
							
							CourseInfo obj = new CourseInfo();
							// courseid, learningsessionid and coursename are required;
							// description, icon and rowversion default to "".
							int courseId = jsonObj_inner.getInt("courseid");
							int learningSessionId = jsonObj_inner.getInt("learningsessionid");
							obj.setId(courseId);
							obj.setLearningSessionId(learningSessionId);
							obj.setName(jsonObj_inner.getString("coursename"));
							obj.setDescription(jsonObj_inner.optString("coursedescription"));
							obj.setIcon(jsonObj_inner.optString("courseicon"));
							obj.setRowversion(jsonObj_inner.optString("courserowversion"));
							
							// get coursewares of the course
							JSONArray array_cw = jsonObj_inner.getJSONArray("coursewarelist");
							// coursewarelist is required on every course; of each courseware only
							// id is required, and its text fields default to "".
							if(array_cw!=null&&array_cw.length()>0){
								List<CoursewareInfo> cwList = new ArrayList<CoursewareInfo>();
								for(int j = 0; j < array_cw.length(); j ++){
									CoursewareInfo cw = new CoursewareInfo();
									cw.setId(array_cw.getJSONObject(j).getInt("id"));
									// Coursewares take the enclosing course's ids, not ids of
									// their own from the reply.
									cw.setCourseId(courseId);
									cw.setLearningSessionId(learningSessionId);
									cw.setName(array_cw.getJSONObject(j).optString("coursewarename", ""));
									cw.setDescription(array_cw.getJSONObject(j).optString("coursewaredescription", ""));
									cw.setIcon(array_cw.getJSONObject(j).optString("coursewareicon", ""));
									cw.setRowversion(array_cw.getJSONObject(j).optString("coursewarerowversion", "")); 
									cwList.add(cw);
								}
								// cwList is set only when the array has items, so a course with no
								// coursewares keeps whatever CourseInfo starts with.
								obj.setCwList(cwList);
							}
							
							result.add(obj);
							
						} // end for loop
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}
	
	public static List<ThoughtModel> parseGetThoughtsInfoResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		List<ThoughtModel> result = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				
				if( "0".equals(st) ){
					
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					JSONObject bodyObject_data = (JSONObject)bodyObject.getJSONObject("data");
					// learningsessionid, courseid, id, rowversion
					int learningsessionid = bodyObject_data.getInt("learningsessionid");
					// These four values belong to the reply as a whole and are copied into every
					// thought, with data's id used as the courseware id.
					int courseid = bodyObject_data.getInt("courseid");
					int id = bodyObject_data.getInt("id");
					String rowversion = bodyObject_data.getString("rowversion");
					
					JSONArray inner_array = bodyObject_data.getJSONArray("thoughtslist");	
					
					// An empty thoughtslist leaves the result null.
					if( inner_array!=null && inner_array.length() > 0){
						result = new ArrayList<ThoughtModel>();
						
						for(int i = 0; i < inner_array.length(); i ++){
							JSONObject jsonObj_inner = inner_array.getJSONObject(i);
							
							ThoughtModel obj = new ThoughtModel();
							obj.setLearningSessionId(learningsessionid);
		            		obj.setCourseId(courseid);
		            		obj.setCoursewareId(id);
		            		obj.setRowversion(rowversion);
		            		obj.setThoughtId(jsonObj_inner.getInt("thoughtid"));
							obj.setQuestion(jsonObj_inner.getString("question"));
							obj.setAnswer(jsonObj_inner.getString("answer"));
							// Each thought keeps its own rowversion apart from the shared one.
							obj.setThoughtRowversion(jsonObj_inner.getString("thoughtrowversion"));
							
							result.add(obj);
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}
	
	public static synchronized int parseMPSharingDownloadContentByCategoryIdResponseFromJson(byte[] response_data, int parentId) 
	{
		HttpMsg.response_st = HttpMsg.response_msg = null;
		// Counts only the direct nodes under parentId; their subtrees are stored without being
		// counted.
		int returned = 0;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return returned;
				}
				
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				
				if(bodyObject.isNull("data")) return returned;
				// Nothing is marked defunct here, unlike the full category download; nodes are
				// only added.
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");	
				
				if( bodyArray_data!=null && bodyArray_data.length() > 0){
					for(int i = 0; i < bodyArray_data.length(); i ++){
						CategoryModel model = new CategoryModel();
						JSONObject obj = (JSONObject) bodyArray_data.get(i);
						int id = obj.getInt("id");
						model.setId(id);
						model.setName(obj.getString("name"));
						model.setSubheadingName(obj.getString("title"));
						model.setType(obj.getString("type"));
						model.setMetas(obj.getJSONObject("meta").toString());
						
						JSONObject metaObj = obj.getJSONObject("meta");
						if(!metaObj.isNull("courseId"))
							model.setLeafNodeId(Integer.parseInt(metaObj.getString("courseId")));
						else if(!metaObj.isNull("docId"))
							model.setLeafNodeId(Integer.parseInt(metaObj.getString("docId")));
						else
							model.setLeafNodeId(0);
						
						if(!metaObj.isNull("openDoc"))
							model.setOpenDoc(metaObj.getString("openDoc"));
						
						if(!metaObj.isNull("accessMsg"))
							model.setAccessMsg(metaObj.getString("accessMsg"));
						
						if(!metaObj.isNull("description"))
							model.setDescription(metaObj.getString("description"));
						
						if(!metaObj.isNull("credit"))
							model.setCredit(metaObj.getInt("credit"));
						
						if(!metaObj.isNull("ordered"))
							model.setOrdered(metaObj.getString("ordered"));
						
						if(!metaObj.isNull("paytype"))
							model.setPayType(metaObj.getString("paytype"));
						
						if(!metaObj.isNull("icon"))
							model.setIcon(metaObj.getString("icon"));
						
						if(!metaObj.isNull("lockStatus"))
							model.setLockStatus(metaObj.optString("lockStatus", "1"));
						else
							model.setLockStatus("1");
						
						// These nodes hang under the caller's parentId at depth 0 and carry an
						// empty rowversion.
						model.setParentKnotId(parentId);
						model.setHierarchyindex(0);
						model.setGroupIndex(i + 1);
						model.setRowversion("");
						
						returned += MPSharing_SQLiteService.addMPSharingCategory(model);
						
						// children is optional here, unlike the full category download; a missing
						// or null key just skips the subtree.
						if(!obj.isNull("children")){
							JSONArray childArray = obj.optJSONArray("children");
							if(childArray!=null&&childArray.length()>0){
								// Child nodes start at depth 1 and also get an empty rowversion.
								processChildrens(childArray, id, "", 1); // first layer
							}
						}
					}
				}
				
			} catch (Exception ex) {	
				// Nodes added before a failure stay in the store, and the count reached so far is
				// returned.
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		
		return returned;
	}

	public static synchronized ArrayList<UserRankingModel> parseMPSharingGetTop10RankByCategoryIdResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		// Null for null input, a rejected status, null data or any failure; otherwise the first
		// element is the current user and the rest follow toplist order.
		ArrayList<UserRankingModel> result = null;
		if( response_data == null ){
			result = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					result = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					if(bodyObject.isNull("data")) result = null;
					else{
						result = new ArrayList<UserRankingModel>();
						
						JSONObject bodyObject_data = (JSONObject) bodyObject.getJSONObject("data");
						// categoryname, myranking, mycompletionrate
						UserRankingModel obj = new UserRankingModel();
						String categoryName = bodyObject_data.optString("categoryname", "");
						obj.setCategoryName(categoryName);
						obj.setRanking(bodyObject_data.optString("myranking", ""));
						obj.setCompletionRate(bodyObject_data.optString("mycompletionrate", ""));
						// The user's own entry is named with the login id from UserModel.instance;
						// no name is read from the reply for it.
						obj.setUserName(UserModel.instance.getLoginId());
						result.add(obj); 
						
						
						// toplist is required, so without it the whole result becomes null, user
						// entry included; data with categoryname "A", myranking "5" and two
						// toplist items gives three entries, the user's first.
						JSONArray inner_array = bodyObject_data.getJSONArray("toplist");	
						
						if( inner_array!=null && inner_array.length() > 0){
							for(int i = 0; i < inner_array.length(); i ++){
								UserRankingModel model = new UserRankingModel();
								JSONObject jsonObj = (JSONObject) inner_array.get(i);
								
								// Each entry repeats the category name taken from the top of data.
								model.setCategoryName(categoryName);
								model.setRanking(jsonObj.optString("ranking", ""));
								model.setCompletionRate(jsonObj.optString("completionrate", ""));
								model.setUserName(jsonObj.optString("username", ""));
								result.add(model); 
							}
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}

	public static synchronized ArrayList<CategoryModel> parseMPSharingGetRankByCategoryIdsResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		ArrayList<CategoryModel> result = null;
		if( response_data == null ){
			result = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					result = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					// Null data returns null, while an empty array returns an empty list.
					if(bodyObject.isNull("data")) result = null;
					else{ 
						result = new ArrayList<CategoryModel>();
						
						JSONArray bodyArray_data = (JSONArray) bodyObject.getJSONArray("data");
						
						if( bodyArray_data!=null && bodyArray_data.length() > 0){
							for(int i = 0; i < bodyArray_data.length(); i ++){  
								CategoryModel model = new CategoryModel();
								JSONObject jsonObj = (JSONObject) bodyArray_data.get(i);
								// categoryid defaults to "0" when absent and is then parsed, so a
								// non-numeric value throws and the whole list becomes null;
								// ranking and completion rate default to "".
								model.setId(Integer.parseInt(jsonObj.optString("categoryid", "0")));
								model.setRanking(jsonObj.optString("ranking", ""));
								model.setCompletionRate(jsonObj.optString("completionrate", ""));
								result.add(model); 
							}
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}

	public static String parseGetWebsiteUrlResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		String result = null;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return result;
				}
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONObject bodyObject_data = (JSONObject)bodyObject.getJSONObject("data");
				// url is "" when absent; null means null input, a rejected status or a failure.
				result = bodyObject_data.optString("url", "");
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}

	public static int parseCheckLearningDataNeedUpdateResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		int result = 0;
		if( response_data != null ){
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					return result;
				}
				JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
				JSONObject bodyObject_data = (JSONObject)bodyObject.getJSONObject("data");
				// optInt gives 0 when dataupdate is absent or not numeric; 0 also comes back for
				// null input, a rejected status and failures, so the value alone cannot tell these
				// apart, while HttpMsg.response_st can help.
				int n = bodyObject_data.optInt("dataupdate");
				result = n;
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = 0;
			}
		}
		
		return result;
	}

	public static synchronized ArrayList<CourseInfo> parseGetCourseRankByIdsResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		ArrayList<CourseInfo> result = null;
		if( response_data == null ){
			result = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					result = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					if(bodyObject.isNull("data")) result = null;
					else{
						result = new ArrayList<CourseInfo>();
						
						JSONArray bodyArray_data = (JSONArray) bodyObject.getJSONArray("data");
						
						if( bodyArray_data!=null && bodyArray_data.length() > 0){
							for(int i = 0; i < bodyArray_data.length(); i ++){
								CourseInfo model = new CourseInfo();
								JSONObject jsonObj = (JSONObject) bodyArray_data.get(i);
								// Both ids default to "0" and are parsed from text, so absent ids
								// give 0, while a non-numeric one makes the whole result null.
								model.setLearningSessionId(Integer.parseInt(jsonObj.optString("learningsessionid", "0")));
								model.setId(Integer.parseInt(jsonObj.optString("courseid", "0")));
								model.setRanking(jsonObj.optString("ranking", "")); 
								result.add(model);
							}
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}

	public static synchronized ArrayList<ScoreRankingModel> parseMPGetTop10ScoreRankResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		ArrayList<ScoreRankingModel> result = null;
		if( response_data == null ){
			result = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					result = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					if(bodyObject.isNull("data")) result = null;
					else{
						result = new ArrayList<ScoreRankingModel>();
						
						JSONObject bodyObject_data = (JSONObject) bodyObject.getJSONObject("data");
						ScoreRankingModel obj = new ScoreRankingModel();
						// As in the category ranking parser, the first entry is the current user,
						// here with myranking and mypoint as ranking and score.
						obj.setRanking(bodyObject_data.optString("myranking", ""));
						obj.setScore(bodyObject_data.optString("mypoint", "")); 
						obj.setUserName(UserModel.instance.getLoginId());
						result.add(obj);
						
						
						// toplist is required; without it the whole result is null.
						JSONArray inner_array = bodyObject_data.getJSONArray("toplist");	
						
						if( inner_array!=null && inner_array.length() > 0){
							for(int i = 0; i < inner_array.length(); i ++){
								ScoreRankingModel model = new ScoreRankingModel();
								JSONObject jsonObj = (JSONObject) inner_array.get(i);
								
								model.setRanking(jsonObj.optString("ranking", ""));
								model.setScore(jsonObj.optString("point", ""));
								model.setUserName(jsonObj.optString("username", ""));
								result.add(model); 
							}
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}
	
	public static synchronized ArrayList<ScoreCardTemplateModel> parseMPGetScoreCardTemplateListResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		ArrayList<ScoreCardTemplateModel> result = null;
		if( response_data == null ){
			result = null;
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					result = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					// Null data returns null; an empty array returns an empty list.
					if(bodyObject.isNull("data")) result = null;
					else{
						result = new ArrayList<ScoreCardTemplateModel>();
						
						JSONArray bodyArray_data = (JSONArray) bodyObject.getJSONArray("data");
					
						
						if( bodyArray_data!=null && bodyArray_data.length() > 0){
							for(int i = 0; i < bodyArray_data.length(); i ++){
								JSONObject jsonObj = (JSONObject) bodyArray_data.get(i);
								ScoreCardTemplateModel obj = new ScoreCardTemplateModel();
								// Template id and name are kept as text and default to "" when
								// missing.
								obj.setId(jsonObj.optString("templateid", ""));
								obj.setName(jsonObj.optString("templatename", ""));
								
								result.add(obj);
							}
						}
					}
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}

	public static synchronized ArrayList<String> parseMPGetScoreCardDataResponseFromJson(byte[] response_data) {
		HttpMsg.response_st = HttpMsg.response_msg = null;
		ArrayList<String> result = null;
		if( response_data == null ){
			result = null; 
		}
		else{
			try {
				String tmp_str = new String(response_data, "UTF-8");
				//JSON
				JSONObject jsonObject = new JSONObject(tmp_str);
				
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");			
				
				if( ! "0".equals(st) ){
					result = null;
				}else{
					JSONObject bodyObject = (JSONObject)jsonObject.getJSONObject("body");
					if(bodyObject.isNull("data")) result = null;
					else{
						// Element 0 is the total score text; each further element encodes one
						// detail as "scenario#score".
						result = new ArrayList<String>(); 
						
						JSONObject bodyObject_data = (JSONObject) bodyObject.getJSONObject("data");
						
						String totalScore = bodyObject_data.optString("totalscore", "");  
						// updatedate is read but its value is not kept.
						bodyObject_data.optString("updatedate", "");
						
						result.add(totalScore);
						
						// details is required; without it the whole result is null.
						JSONArray inner_array = bodyObject_data.getJSONArray("details");	
						
						if( inner_array!=null && inner_array.length() > 0){
							for(int i = 0; i < inner_array.length(); i ++){
								JSONObject jsonObj = (JSONObject) inner_array.get(i);
								
								String scenario = jsonObj.optString("scenario", ""); 
								// optDouble gives 0.0 when score is absent or not numeric.
								double score = jsonObj.optDouble("score", 0.00);
								
								// The double is appended with Java's default formatting, so
								// scenario "Call" with score 8 gives "Call#8.0", and a missing
								// score gives "Call#0.0".
								String itemString = scenario + "#" + score;
								result.add(itemString);
							}
						}
					}        
				}
			} catch (Exception ex) {	
				Log.e(TAG, ex.getMessage(), ex);
				result = null;
			}
		}
		
		return result;
	}
}
