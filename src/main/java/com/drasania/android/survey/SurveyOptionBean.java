package com.drasania.android.survey;

/* 
问卷的选项对象
*/
public class SurveyOptionBean {

	/**
	 * Filled by MPL_SurveyConfig from one option object, where absent keys become empty strings; a
	 * bean built elsewhere starts with nulls.
	 */
	private String answerTitle;
	private String need_input;
	/**
	 * The save methods write 1 for a selected option and an empty string otherwise.
	 */
	private String option_checked;
	/**
	 * A multi-choice save does not clear this on options it unchecks.
	 */
	private String option_input;
	/**
	 * Copied unchanged from JUMP; nothing in this class acts on it.
	 */
	private String jump;
	private String image;
	private String imageUrl;
	private String optionDesc;

	/**
	 * 获取选项标题
	 * 
	 * @return String answerTitle
	 */
	public String getAnswerTitle() {
		return answerTitle;
	}

	/**
	 * 设置选项标题
	 * 
	 * @param answerTitle
	 *            the answerTitle
	 */
	public void setAnswerTitle(String answerTitle) {
		this.answerTitle = answerTitle;
	}

	public String getNeed_input() {
		return need_input;
	}
	
	public void setNeed_input(String need_input) {
		this.need_input = need_input;
	}

	/**
	 * 获取选项是否被选中
	 * 
	 * @return String option_checked
	 */
	public String getOption_checked() {
		return option_checked;
	}

	/**
	 * 设置选项是否被选中
	 * 
	 * @param option_checked
	 *            the option_checked
	 */
	public void setOption_checked(String option_checked) {
		this.option_checked = option_checked;
	}
	
	/**
	 * 获取选项补充信息
	 * 
	 * @return String option_input
	 */
	public String getOption_input() {
		return option_input;
	}

	/**
	 * 设置选项补充信息
	 * 
	 * @param option_input
	 *            the option_input
	 */
	public void setOption_input(String option_input) {
		this.option_input = option_input;
	}

	/**
	 * 获取跳转类型
	 * 
	 * @return String jump
	 */
	public String getJump() {
		return jump;
	}

	/**
	 * 设置对应选项 问题被选择时执行的操作
	 * 
	 * @param jump
	 *            the jump
	 */
	public void setJump(String jump) {
		this.jump = jump;
	}
	
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getOptionDesc() {
		return optionDesc;
	}
	
	public void setOptionDesc(String optionDesc) {
		this.optionDesc = optionDesc;
	}
}
