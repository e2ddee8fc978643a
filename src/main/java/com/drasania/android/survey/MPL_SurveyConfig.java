/*
 * Holds a survey parsed from a JSON array of single-key objects and serves it one question at a
 * time as SurveyBean objects. getSurveyQuestionContent must run first. It fills an ordered map
 * from question key to JSON and a parallel key list, then picks a starting question: either the
 * first one or the first unanswered one. The current list index and key are shared state; the
 * navigation methods move them, and the three save methods write the user's answer straight into
 * the current question's JSON and mark it ANSWERED. getSurveyResultContent then serialises the
 * whole map back in the input shape.
 */
package com.drasania.android.survey;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPL_SurveyConfig implements ISurveyConfig {

	/**
	 * Maps each question key to its JSON object in input order; the save methods edit these
	 * objects in place, so the map holds both the survey and its answers.
	 */
	private LinkedHashMap<String, JSONObject> g_hashMap_survey = new LinkedHashMap<String, JSONObject>();
	/**
	 * Position of the current question in g_questionaireKeyList; it is -1 until a question is
	 * loaded, so the first increment lands on 0.
	 */
	private int gi_questionaireKeyListIndex = -1;
	/**
	 * Key of the current question; every save method uses it, and parseSurveyInfo copies it into
	 * checkingSurveyId.
	 */
	private String gs_questionaireKey = null;
	/**
	 * Keys in input order, used to turn a list position into a key for navigation.
	 */
	private ArrayList<String> g_questionaireKeyList = new ArrayList<String>();
	
	public MPL_SurveyConfig(){
		
	}
	

	/**
	 * 获取问卷内容
	 * */
	public SurveyBean getSurveyQuestionContent(String content,boolean isNeedContinueLastIndex) {
		SurveyBean surveyBean = new SurveyBean();
		String survey_info = content;
		// Null or empty content yields a blank bean without the error flag.
		if (survey_info == null || survey_info.equals(""))
			return surveyBean;

		try {
			JSONArray entries = new JSONArray(survey_info);
			int len = entries.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = entries.getJSONObject(i);
				// Each array element is expected to wrap one question under a single key; if it
				// has several keys, the last key the iterator returns is the one used.
				Iterator<String> iter = jsonObject.keys();
				String key = null;
				while (iter.hasNext()) {
					key = iter.next();
				}
				if (key != null) {
					JSONObject survey = jsonObject.getJSONObject(key);
					g_hashMap_survey.put(key, survey);
					g_questionaireKeyList.add(key);
				}
			}

			if (g_hashMap_survey == null || g_hashMap_survey.size() <= 0) {
				return surveyBean;
			}
			// Chooses the starting question and moves the index to match it; when resuming and
			// every question is already answered, this call sets no key and a blank bean comes
			// back.
			setQuestionaireKey(isNeedContinueLastIndex);

			if (gs_questionaireKey == null) {
				return surveyBean;
			}
			surveyBean = parseSurveyInfo(g_hashMap_survey.get(gs_questionaireKey));
			return surveyBean;
		} catch (Exception e) {
			// Malformed JSON, or a first question without QUESTION or OPTIONS, ends here; the bean
			// is flagged as an error instead of the exception reaching the caller.
			surveyBean.setQuestionaireError(true);
			Log.e("Exception", e.getMessage(), e);
		}
		return surveyBean;
	}

	public SurveyBean getNextSurvey() {
		// The index moves before the lookup, so callers must not step past the last key: List.get
		// throws IndexOutOfBoundsException outside 0..size-1, and the index stays moved.
		gi_questionaireKeyListIndex++;
		
	    SurveyBean surveyBean = new SurveyBean();
		gs_questionaireKey = g_questionaireKeyList.get(gi_questionaireKeyListIndex);
		try {
			surveyBean = parseSurveyInfo(g_hashMap_survey.get(gs_questionaireKey));
		} catch (Exception e) {
			// The assignment in the try never happened, so the flagged bean is otherwise blank.
			surveyBean.setQuestionaireError(true);
		}
		return surveyBean;
	}
	
	public SurveyBean getPreSurvey() {
		// Mirror of getNextSurvey; calling it on the first question takes the index to -1, and the
		// lookup throws.
		gi_questionaireKeyListIndex--;
		
		SurveyBean surveyBean = new SurveyBean();
		gs_questionaireKey = g_questionaireKeyList.get(gi_questionaireKeyListIndex);
		try {
			surveyBean = parseSurveyInfo(g_hashMap_survey.get(gs_questionaireKey));
		} catch (Exception e) {
			surveyBean.setQuestionaireError(true);
		}
		return surveyBean;
	}
	
	public SurveyBean getPositionSurvey(int index) {
		// Jumps straight to a list position; the same 0..size-1 range rule applies.
		gi_questionaireKeyListIndex = index;
		
		SurveyBean surveyBean = new SurveyBean();
		gs_questionaireKey = g_questionaireKeyList.get(gi_questionaireKeyListIndex);
		try {
			surveyBean = parseSurveyInfo(g_hashMap_survey.get(gs_questionaireKey));
		} catch (Exception e) {
			surveyBean.setQuestionaireError(true);
		}
		return surveyBean;
	}
	
	/**
	 * 从map中获取该查看的问题,按照问卷序号进行设定
	 * */
	private void setQuestionaireKey(boolean isNeedContinueLastIndex) throws Exception {
		// The loop counts entries up from index -1 so the index ends on the chosen entry: with A
		// answered Y and B answered N, it stops at B with index 1. A missing ANSWERED value, or N,
		// counts as unanswered.
		if(isNeedContinueLastIndex){
			Iterator<Map.Entry<String, JSONObject>> iter = g_hashMap_survey
					.entrySet().iterator();
			while (iter.hasNext()) {
				gi_questionaireKeyListIndex++;
				
				Map.Entry<String, JSONObject> entry = iter.next();
				String key = String.valueOf(entry.getKey());
				JSONObject val = entry.getValue();
				String isAnswered = val.optString("ANSWERED", "");
				if ("".equals(isAnswered) || "N".equals(isAnswered)) {
					gs_questionaireKey = key;
					break;
				}
			}
			return;
		}else{
			// Without resuming, the index goes from -1 to 0 and the first map entry becomes
			// current, matching list position 0.
			gi_questionaireKeyListIndex++;
		}

		Iterator<Map.Entry<String, JSONObject>> iter = g_hashMap_survey.entrySet()
				.iterator();
		if(iter.hasNext()){
			Map.Entry<String, JSONObject> entry = iter.next();
			String key = String.valueOf(entry.getKey());
			gs_questionaireKey = key;
		}

	}

	/**
	 * 问题解析
	 * */
	private SurveyBean parseSurveyInfo(JSONObject surveyInfo) throws Exception {
		// Builds a fresh bean from one question object; optString defaults turn absent fields into
		// empty strings, while a missing QUESTION or OPTIONS object throws JSONException for the
		// caller to flag.
		SurveyBean surveyBean = new SurveyBean();
		surveyBean.setText(surveyInfo.optString("TEXT", ""));
		surveyBean.setAnswered(surveyInfo.optString("ANSWERED", ""));
		surveyBean.setNav(surveyInfo.optString("NAV", ""));
		
		
		JSONObject jsonObject_request = surveyInfo.getJSONObject("QUESTION");
		surveyBean.setCheckingSurveyId(gs_questionaireKey);
		surveyBean.setType(jsonObject_request.optString("TYPE", ""));
		surveyBean.setTypeDesc(jsonObject_request.optString("TYPEDESC", ""));
		surveyBean.setBgImage(jsonObject_request.optString("BGIMAGE", ""));
		surveyBean.setBgImageUrl(jsonObject_request.optString("BGIMAGEURL", ""));
		// isNull is true for an absent key or a JSON null, so STYLE is optional; when present, the
		// bean gets its whole JSON text plus its DEFAULT value.
		if(!jsonObject_request.isNull("STYLE")){
			JSONObject styleObj = jsonObject_request.getJSONObject("STYLE");
			surveyBean.setStyle(styleObj.toString());
			surveyBean.setDefaultStyle(styleObj.optString("DEFAULT", ""));
		}
		surveyBean.setHead(jsonObject_request.optString("HEAD", ""));
		surveyBean.setQuestionTitle(jsonObject_request.optString("TITLE"));
		surveyBean.setQuestionDesc(jsonObject_request.optString("DESC", ""));
		surveyBean.setQuestionImageDesc(jsonObject_request.optString("IMAGEDESC", ""));
		surveyBean.setQuestionImageDescUrl(jsonObject_request.optString("IMAGEDESCURL", ""));
		surveyBean.setTips(jsonObject_request.optString("TIPS", ""));
		String answer = jsonObject_request.optString("ANSWER","");
		surveyBean.setAnswer(answer);
		surveyBean.setPoints(jsonObject_request.optString("POINTS", ""));
		String score = jsonObject_request.optString("SCORE", "");
		surveyBean.setScore(score);
		
		// historyScore reflects an earlier answer. With ANSWER "1#3", FINISHANSWER "3#1" and SCORE
		// "5", isEquals matches and historyScore is "5"; with no FINISHANSWER, both values are
		// "0".
		if(surveyInfo.isNull("FINISHANSWER")){
			surveyBean.setHistoryScore("0");
			surveyBean.setFinishAnswer("0");
		}else{
			String finishAnswer = surveyInfo.getString("FINISHANSWER");
			surveyBean.setFinishAnswer(finishAnswer);
			if(isEquals(answer,finishAnswer)){
				surveyBean.setHistoryScore(score);
			}else{
				surveyBean.setHistoryScore("0");
			}
		}

		JSONObject jsonObject_options = surveyInfo.getJSONObject("OPTIONS");
		ArrayList<SurveyOptionBean> surveyOptionBeanList = new ArrayList<SurveyOptionBean>();
		JSONObject jsonObject_singleoption = null;
		SurveyOptionBean surveyOptionBean = null;
		// Options are read by the keys "1" to n, where n is the key count, so the keys must run
		// contiguously from 1; a gap makes getJSONObject throw.
		int len = jsonObject_options.length();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				 surveyOptionBean = new SurveyOptionBean();
				 jsonObject_singleoption = jsonObject_options.getJSONObject(String.valueOf(i + 1));
				 surveyOptionBean.setAnswerTitle(jsonObject_singleoption.optString("TITLE", ""));
				 surveyOptionBean.setNeed_input(jsonObject_singleoption.optString("NEED_INPUT", ""));
				 String isChecked = jsonObject_singleoption.optString("OPTION_CHECKED","");
				 surveyOptionBean.setOption_checked(isChecked);
				 surveyOptionBean.setOption_input(jsonObject_singleoption.optString("OPTION_INPUT", ""));
				 surveyOptionBean.setJump(jsonObject_singleoption.optString("JUMP", ""));
				 surveyOptionBean.setImage(jsonObject_singleoption.optString("IMAGE", ""));
				 surveyOptionBean.setImageUrl(jsonObject_singleoption.optString("IMAGEURL",""));
				 surveyOptionBean.setOptionDesc(jsonObject_singleoption.optString("DESC",""));
				 surveyOptionBeanList.add(surveyOptionBean);
			}
		}
		surveyBean.setOptions(surveyOptionBeanList);

		return surveyBean;
	}

	/**
	 * Compares two "#"-separated answer lists regardless of order. It requires equal part counts,
	 * counts every numerically equal pair, and returns true when that count equals the number of
	 * parts, so "01" matches "1". Null or empty input gives false, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private boolean isEquals(String standardAnswer,String answer){
		boolean isEquals = false;
		if(standardAnswer == null || "".equals(standardAnswer) || answer == null || "".equals(answer)){
			return isEquals;
		}
		String[] standardAnswerStr = breakStr2Array(standardAnswer,"#");
		String[] answerStr = breakStr2Array(answer,"#");
		int standardAnswerStrLen = standardAnswerStr.length;
		int answerStrLen = answerStr.length;
		if(standardAnswerStrLen != answerStrLen){
			return isEquals;
		}
		int sum = 0;
		for(int i = 0;i < standardAnswerStrLen;i++){
			for(int j = 0;j < answerStrLen;j++){
				if(Double.parseDouble(standardAnswerStr[i]) == Double.parseDouble(answerStr[j])){
					sum++;
				}
			}
		}
		if(sum == standardAnswerStrLen){
			isEquals = true;
		}
		return isEquals;
	}
	
	/**
	 * Splits on the separator as literal text, not as a regular expression, and keeps empty parts.
	 * The first pass counts separators to size the array, the second copies each piece before a
	 * separator, and the remainder fills the last slot. "1#3" gives ["1","3"] and "1#" gives
	 * ["1",""]; null or empty input returns null.
	 */
	public static String[] breakStr2Array(String str, String regex) {
		String[] strs = null;
		if (str == null || str.equals("")) {
			return strs;
		}
		int x = 0, y = 0;
		String s = str;
		while ((y = s.indexOf(regex)) != -1) {
			x++;
			s = s.substring(y + regex.length());
		}
		x++;
		strs = new String[x];
		x = 0;
		y = 0;
		while (true) {
			if ((y = str.indexOf(regex)) < 0) {
				break;
			}
			strs[x] = str.substring(0, y);
			str = str.substring(y + regex.length());
			x++;
		}
		if (str != null) {
			strs[strs.length - 1] = str;
		}
		return strs;
	}
	
	/**
	 * Expects the chosen option key first and optional extra input second; null returns false and
	 * saves nothing. It acts on the current question, so a question must already be loaded.
	 */
	public boolean saveSurveyResultToHashMap_single(String[] surveyResult_Single) {
		boolean isGoToNext = true;
		
		if (surveyResult_Single == null) {
			isGoToNext = false;
		} else {
			String optionId = surveyResult_Single[0];
			String mark = "";
			if(surveyResult_Single.length != 1){
				mark = surveyResult_Single[1];
			}
			JSONObject jsonObject = g_hashMap_survey.get(gs_questionaireKey);
			try{
				// FINISHANSWER holds the chosen option key, the form that parseSurveyInfo compares
				// with ANSWER.
				jsonObject.put("FINISHANSWER", surveyResult_Single[0]);
				JSONObject optionObject = jsonObject.getJSONObject("OPTIONS");
				JSONObject optionIndexObject = optionObject.optJSONObject(optionId);
				if(null != optionIndexObject){
					String needInput = optionIndexObject.getString("NEED_INPUT");
					if(!("".equals(needInput))){
						if("".equals(mark)){
						}
					}
				}
				
				// Every option is cleared first so that only one stays checked; this loop assumes
				// the keys "1" to n, as parseSurveyInfo does.
				for(int i = 1;i <= optionObject.length();i++){
					JSONObject optionObject_inner = optionObject.getJSONObject(String.valueOf(i));
					optionObject_inner.put("OPTION_CHECKED", "");
					optionObject_inner.put("OPTION_INPUT", "");
				}
				
				// An option key not found in OPTIONS leaves all options cleared, yet the question
				// is still marked answered.
				if(null != optionIndexObject){
					optionIndexObject.put("OPTION_CHECKED", "1");
					optionIndexObject.put("OPTION_INPUT", mark);
				}
				
				jsonObject.put("ANSWERED", "Y");
				// The object was already edited in place, and putting an existing key again does
				// not change LinkedHashMap iteration order.
				g_hashMap_survey.put(gs_questionaireKey, jsonObject);
				
			}catch(org.json.JSONException e){
				Log.e("JSONException", e.getMessage(), e);
			}
		}
		return isGoToNext;
	}
	
	/**
	 * An empty selection returns false and saves nothing. When checkedItemMark is given, it must
	 * line up index by index with checkedItemIds.
	 */
	public boolean saveSurveyResultToHashMap_multi(ArrayList<Integer> checkedItemIds,ArrayList<String> checkedItemMark) {
		boolean isGoToNext = true;
		int size = checkedItemIds.size();

		if (size == 0) {
			isGoToNext = false;
		} else {
			JSONObject jsonObject = g_hashMap_survey.get(gs_questionaireKey);
			try{
				JSONObject optionObject = jsonObject.getJSONObject("OPTIONS");
				// This reset clears only OPTION_CHECKED, so earlier OPTION_INPUT values stay on
				// options that end up unchecked.
				Iterator<String> it = optionObject.keys();
				while(it.hasNext()){
					String key = it.next();
					JSONObject optionObject_inner = optionObject.getJSONObject(key);
					optionObject_inner.put("OPTION_CHECKED", "");
				}
				
				String finishAnswer = null;
				// Joins the ids in list order with "#", so ids 2 and 4 give "2#4", the format
				// isEquals splits. An id missing from OPTIONS throws JSONException, which is
				// logged below after earlier options have already changed.
				for(int i = 0;i < size;i++){
					String checkedId = String.valueOf(checkedItemIds.get(i));
					JSONObject optionIndexObject = optionObject.getJSONObject(checkedId);
					if(finishAnswer == null){
						finishAnswer = checkedId;
					}else{
						finishAnswer += "#" + checkedId;
					}
					
					String needInput = optionIndexObject.getString("NEED_INPUT");
					optionIndexObject.put("OPTION_CHECKED", "1");
					// A null mark list stores empty input for every checked option.
					if(null == checkedItemMark){
						optionIndexObject.put("OPTION_INPUT", "");
					}else{
						optionIndexObject.put("OPTION_INPUT", checkedItemMark.get(i));
					}
					if(!("".equals(needInput))){
						if(null != checkedItemMark && "".equals(checkedItemMark.get(i))){
						}
					}
				}
				if(finishAnswer != null){
					jsonObject.put("FINISHANSWER", finishAnswer);
				}
				jsonObject.put("ANSWERED", "Y");
				g_hashMap_survey.put(gs_questionaireKey, jsonObject);
			}catch(org.json.JSONException e){
				Log.e("JSONException", e.getMessage(), e);
			}
		}
		return isGoToNext;
	}
	
	/**
	 * The free text goes under TEXT, the same field parseSurveyInfo loads into the bean, so
	 * returning to this question shows it again.
	 */
	public void saveSurveyResultToHashMap_text(String text) {
		JSONObject jsonObject = g_hashMap_survey.get(gs_questionaireKey);
		try{
			jsonObject.put("TEXT", text);
			jsonObject.put("ANSWERED", "Y");
			g_hashMap_survey.put(gs_questionaireKey, jsonObject);
		}catch(org.json.JSONException e){
			Log.e("JSONException", e.getMessage(), e);
		}
	}
	
	public String getSurveyResultContent() {
		// Rebuilds the input shape, one single-key object per question in map order, saved answers
		// included. Two questions a and b give [{"a":{...}},{"b":{...}}], and an empty map gives
		// [].
		StringBuilder content = new StringBuilder("[");
		Iterator<Map.Entry<String, JSONObject>> iter = g_hashMap_survey.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, JSONObject> entry = iter.next();
			String key = String.valueOf(entry.getKey());
			JSONObject val = entry.getValue();
			content.append("{\"").append(key).append("\":").append(val.toString()).append("},");
		}
		int len = content.length();
		// drop the trailing comma, but keep the opening bracket when nothing was appended
		if (len > 1) {
			content.deleteCharAt(len-1);
		}
		content.append("]");
		return content.toString();
	}
}
