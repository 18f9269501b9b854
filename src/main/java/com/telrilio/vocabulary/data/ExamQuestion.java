/*
 * ORMLite entity for the ExamQuestion table, keyed by an assigned dataid, with all ten fields
 * stored as columns. LocalExamQuestion's copy constructor reads each of them through these
 * getters.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.ExamQuestionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * 题目
 * 
 * 
 */
@DatabaseTable(tableName = "ExamQuestion", daoClass = ExamQuestionDao.class)
public class ExamQuestion {
	@DatabaseField
	private String pronunciation;
	@DatabaseField
	private int wordid;
	/**
	 * dataid is the primary key, while wordid above is an ordinary column, so several questions
	 * can share one wordid.
	 */
	@DatabaseField(id = true)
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
	@DatabaseField
	private boolean isright;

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

	/**
	 * The getter for isright is named isIsright, and LocalExamQuestion calls it by that name.
	 */
	public boolean isIsright() {
		return isright;
	}

	public void setIsright(boolean isright) {
		this.isright = isright;
	}

	public int getWordid() {
		return wordid;
	}

	public void setWordid(int wordid) {
		this.wordid = wordid;
	}

	/**
	 * toString leaves out wordid and pronunciation, so two questions that differ only in those
	 * print the same.
	 */
	@Override
	public String toString() {
		return "ExamQuestion [dataid=" + dataid + ", word=" + word
				+ ", phonetic_symbol=" + phonetic_symbol + ", rightoption="
				+ rightoption + ", translatea=" + translatea + ", translateb="
				+ translateb + ", translatec=" + translatec + ", isright="
				+ isright + "]";
	}

}
