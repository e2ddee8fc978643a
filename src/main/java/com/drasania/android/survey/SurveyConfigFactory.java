/*
 * Returns an ISurveyConfig implementation chosen by a type number, and defines the question-type
 * codes as strings, the same form in which parseSurveyInfo reads TYPE.
 */
package com.drasania.android.survey;

public class SurveyConfigFactory {
	public final static int SURVEY_POSEIDON = 1;
	public final static int SURVEY_MPL = 2;
	
	public final static String QUESTION_TYPE_SINGLE = "1";
	public final static String QUESTION_TYPE_MULTI = "2";
	public final static String QUESTION_TYPE_IMAGE = "3";
	public final static String QUESTION_TYPE_IMAGE_SINGLE = "4";
	public final static String QUESTION_TYPE_IMAGE_THOUGHT = "5";
	public final static String QUESTION_TYPE_IMAGE_MULTI = "6";
	public final static String QUESTION_TYPE_IMAGE_SCORE = "7";
	public final static String QUESTION_TYPE_TEXT = "8";

	// 私有构造函数
	private SurveyConfigFactory() {
	}

	private static ISurveyConfig iSurveyConfig = null;

	/**
	 * Each SURVEY_MPL call replaces the shared instance with a fresh, empty MPL_SurveyConfig; any
	 * other value, SURVEY_POSEIDON included, returns whatever the last call stored, which is null
	 * at first.
	 */
	public static ISurveyConfig getInstance(int surveyType) {

		switch (surveyType) {
		case SURVEY_MPL:
			iSurveyConfig = new MPL_SurveyConfig();
			break;
		}

		return iSurveyConfig;
	}
}
