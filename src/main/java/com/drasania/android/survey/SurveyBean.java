/*
 * Holds one survey question: text fields for the title, descriptions, images, tips, points and
 * scores, fields for answer state, a list of options and an error flag. Every field starts as
 * null, or false for the flag. Values are set only through setters, with no validation, parsing or
 * defaults, so all of them stay exactly the strings given. The class works out nothing itself; any
 * meaning is applied by whatever code reads the getters.
 */
package com.drasania.android.survey;

import java.util.ArrayList;

/**
 * 问卷中的一道题
 */
public class SurveyBean {

	private String type;
	private String typeDesc;
	private String head;
	private String style;
	private String defaultStyle;
	private String nav;
	private String questionTitle;
	private String questionDesc;
	private String questionImageDesc;
	private String questionImageDescUrl;
	private String bgImage;
	private String bgImageUrl;
	private String tips;
	/**
	 * points, score and historyScore are all kept as strings, so any numeric comparison or sum
	 * needs the caller to parse them first and to handle null or non-numeric text.
	 */
	private String points;
	private String score;
	private String historyScore;
	private String text;
	private String answer;
	private String answered;
	private String finishAnswer;
	private String checkingSurveyId;
	/**
	 * setOptions stores the caller's list reference, not a copy. Later changes to that list show
	 * through getOptions, which returns the same list; it is null until set.
	 */
	private ArrayList<SurveyOptionBean> options;
	/**
	 * This is a plain boolean, so it reads false until a caller sets it to true.
	 */
	private boolean questionaireError;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(String defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	public String getNav() {
		return nav;
	}

	public void setNav(String nav) {
		this.nav = nav;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public void setQuestionDesc(String questionDesc) {
		this.questionDesc = questionDesc;
	}

	public void setQuestionImageDesc(String questionImageDesc) {
		this.questionImageDesc = questionImageDesc;
	}

	public String getQuestionImageDescUrl() {
		return questionImageDescUrl;
	}

	public void setQuestionImageDescUrl(String questionImageDescUrl) {
		this.questionImageDescUrl = questionImageDescUrl;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public String getBgImageUrl() {
		return bgImageUrl;
	}

	public void setBgImageUrl(String bgImageUrl) {
		this.bgImageUrl = bgImageUrl;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getHistoryScore() {
		return historyScore;
	}

	public void setHistoryScore(String historyScore) {
		this.historyScore = historyScore;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswered() {
		return answered;
	}

	public void setAnswered(String answered) {
		this.answered = answered;
	}

	public String getFinishAnswer() {
		return finishAnswer;
	}

	public void setFinishAnswer(String finishAnswer) {
		this.finishAnswer = finishAnswer;
	}

	public String getCheckingSurveyId() {
		return checkingSurveyId;
	}

	public void setCheckingSurveyId(String checkingSurveyId) {
		this.checkingSurveyId = checkingSurveyId;
	}

	public ArrayList<SurveyOptionBean> getOptions() {
		return options;
	}

	/**
	 * Passing null clears the options, and getOptions then returns null; callers that iterate the
	 * result must check for this.
	 */
	public void setOptions(ArrayList<SurveyOptionBean> options) {
		this.options = options;
	}

	public boolean isQuestionaireError() {
		return questionaireError;
	}

	public void setQuestionaireError(boolean questionaireError) {
		this.questionaireError = questionaireError;
	}
}
