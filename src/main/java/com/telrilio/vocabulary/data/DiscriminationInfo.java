/*
 * Keeps one id and one string in the PREFS_NAME SharedPreferences file and mirrors them in fields.
 * The constructor loads both values. saveDiscriminationInfo copies another instance's values into
 * the file and the fields. loginout resets both to -1 and an empty string.
 */
package com.telrilio.vocabulary.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telrilio.vocabulary.common.Constants;

/**
 * 
 * 区分表
 * 
 * 
 */
public class DiscriminationInfo {
	private Context mContext;
	private SharedPreferences settings;
	private int id;
	private String discriminate;

	public DiscriminationInfo(Context mContext) {
		super();
		this.mContext = mContext;
		settings = mContext.getSharedPreferences(Constants.PREFS_NAME,
				Context.MODE_PRIVATE);
		// -1 and "" are the defaults when nothing is stored and also what loginout writes, so a
		// cleared entry reads the same as one never saved.
		id = settings.getInt("DiscrimicationId", -1);
		discriminate = settings.getString("Discriminate", "");
	}

	/**
	 * The argument may be this object itself; setId and setDiscrim change only the fields, so
	 * their values reach the file only when passed through here.
	 */
	public void saveDiscriminationInfo(DiscriminationInfo discriminationInfo) {
		Editor editor = settings.edit();
		editor.putInt("DiscrimicationId", discriminationInfo.getId());
		editor.putString("Discriminate", discriminationInfo.getDiscrim());

		this.id = discriminationInfo.getId();
		this.discriminate = discriminationInfo.getDiscrim();

		// commit writes synchronously; its boolean result is not checked, and the fields above are
		// already updated whatever it returns.
		editor.commit();
	}

	public void loginout() {
		Editor editor = settings.edit();
		editor.putInt("DiscrimicationId", -1);
		editor.putString("Discriminate", "");

		this.id = -1;
		this.discriminate = "";

		editor.commit();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDiscrim() {
		return discriminate;
	}

	public void setDiscrim(String discrim) {
		this.discriminate = discrim;
	}

}
