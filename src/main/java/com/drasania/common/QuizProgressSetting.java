/*
 * Holds one quiz progress string in memory and moves it to and from a SharedPreferences file. The
 * file name is read from SettingsModel.instance on each call, so SettingsModel must be created and
 * loaded first, and changing its key switches to a different file.
 */
package com.drasania.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class QuizProgressSetting {
private Context context;
	
	public static QuizProgressSetting instance = null;
	
	private static final String KEY_QUIZ_PROGRESS = "quiz_progress";

	public String quiz_progress;
	
	public QuizProgressSetting(Context c){
		this.context = c;
		this.instance = this;
	}
	
	public String getQuiz_progress() {
		return quiz_progress;
	}

	public void setQuiz_progress(String quiz_progress) {
		this.quiz_progress = quiz_progress;
	}

	/**
	 * A missing entry gives an empty string. If reading fails, quiz_progress keeps its previous
	 * value.
	 */
	public void loadQuizProgress() {
		try {
			SharedPreferences settings = context.getSharedPreferences(SettingsModel.instance.getQuiz_progress_key(),
					Context.MODE_PRIVATE);
			quiz_progress = settings.getString(KEY_QUIZ_PROGRESS,"");
		} catch (Exception e) {
			Log.d(UserModel.class.getName(), e.getMessage(),e);
		}
	}
	
	public void saveQuizProgress() {
		try {
			SharedPreferences settings = context.getSharedPreferences(SettingsModel.instance.getQuiz_progress_key(),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(KEY_QUIZ_PROGRESS,quiz_progress);
			editor.commit();

		} catch (Exception e) {
			Log.d(UserModel.class.getName(), e.getMessage());
		}
	}
}
