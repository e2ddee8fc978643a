/*
 * Contract for a survey engine: load survey JSON and pick a starting question, move to the next or
 * previous question or to a position, record single-choice, multi-choice or text answers, and
 * return the results as a string.
 */
package com.drasania.android.survey;

import java.util.ArrayList;

public interface ISurveyConfig {

	public SurveyBean getSurveyQuestionContent(String content,boolean isNeedContinueLastIndex);

	public SurveyBean getNextSurvey();
	public SurveyBean getPreSurvey();
	public SurveyBean getPositionSurvey(int position);

	public boolean saveSurveyResultToHashMap_single(String[] surveyResult_Single);

	public boolean saveSurveyResultToHashMap_multi(ArrayList<Integer> checkedItemIds,ArrayList<String> checkedItemMark);

	public void saveSurveyResultToHashMap_text(String text);

	public String getSurveyResultContent();

}
