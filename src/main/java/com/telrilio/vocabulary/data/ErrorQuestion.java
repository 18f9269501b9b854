/*
 * ORMLite entity for the ErrorQuestion table, keyed by an assigned wordid. Each row holds a word,
 * its phonetic symbol, three translations and rightoption.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 错误题目表
 * 
 * 
 */

@DatabaseTable(tableName = "ErrorQuestion", daoClass = ErrorQuestionDao.class)
public class ErrorQuestion {
	/**
	 * The key here is wordid, while ExamQuestion keys on dataid, so this table holds at most one
	 * row per word.
	 */
	@DatabaseField(id = true)
	private int wordid;
	private String pronunciation;
	private int dataid;
	@DatabaseField
	private String word;
	@DatabaseField
	private String phonetic_symbol;
	@DatabaseField
	private int rightoption;
	@DatabaseField
	private String translatea;
	@DatabaseField
	private String translateb;
	@DatabaseField
	private String translatec;
	private int passnum;
	private int type;

	public String getPronunciation() {
		return pronunciation;
	}

	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}

	public int getDataid() {
		return dataid;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getPhonetic_symbol() {
		return phonetic_symbol;
	}

	public void setPhonetic_symbol(String phonetic_symbol) {
		this.phonetic_symbol = phonetic_symbol;
	}

	public int getRightoption() {
		return rightoption;
	}

	public void setRightoption(int rightoption) {
		this.rightoption = rightoption;
	}

	public String getTranslatea() {
		return translatea;
	}

	public void setTranslatea(String translatea) {
		this.translatea = translatea;
	}

	public String getTranslateb() {
		return translateb;
	}

	public void setTranslateb(String translateb) {
		this.translateb = translateb;
	}

	public String getTranslatec() {
		return translatec;
	}

	public void setTranslatec(String translatec) {
		this.translatec = translatec;
	}

	public int getWordid() {
		return wordid;
	}

	public void setWordid(int wordid) {
		this.wordid = wordid;
	}

	public int getPassnum() {
		return passnum;
	}

	public void setPassnum(int passnum) {
		this.passnum = passnum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
