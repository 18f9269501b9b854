/*
 * ORMLite entity for the LocalExamQuestion table: an ExamQuestion copied field by field, plus
 * classifyid, levelname and levelnum, which place it under a category and level. The copy
 * constructor fills only the ExamQuestion fields, so the three extra fields must be set by the
 * caller before the row is stored.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.LocalExamQuestionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地题目
 * 
 * 
 */
@DatabaseTable(tableName = "LocalExamQuestion", daoClass = LocalExamQuestionDao.class)
public class LocalExamQuestion {
	@DatabaseField
	private int classifyid;
	@DatabaseField
	private String levelname;
	@DatabaseField
	private int levelnum;

	@DatabaseField
	private String pronunciation;
	/**
	 * Keyed by the same assigned dataid as ExamQuestion, so one exam question maps to at most one
	 * row here, whatever level it is saved under.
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
	/**
	 * wordid is an ordinary column, so several rows may share it.
	 */
	@DatabaseField
	private int wordid;

	public int getClassifyid() {
		return classifyid;
	}

	public void setClassifyid(int classifyid) {
		this.classifyid = classifyid;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	/**
	 * No-arg constructor that ORMLite uses when it builds objects from rows.
	 */
	public LocalExamQuestion() {
		super();
	}

	/**
	 * Copies all ten ExamQuestion fields and needs a non-null argument; classifyid, levelname and
	 * levelnum are not in ExamQuestion and keep 0, null and 0.
	 */
	public LocalExamQuestion(ExamQuestion examQuestion) {

		this.dataid = examQuestion.getDataid();
		this.word = examQuestion.getWord();
		this.phonetic_symbol = examQuestion.getPhonetic_symbol();
		this.rightoption = examQuestion.getRightoption();
		this.translatea = examQuestion.getTranslatea();
		this.translateb = examQuestion.getTranslateb();
		this.translatec = examQuestion.getTranslatec();
		this.wordid = examQuestion.getWordid();
		this.pronunciation = examQuestion.getPronunciation();
		this.isright = examQuestion.isIsright();

	}

	public int getLevelnum() {
		return levelnum;
	}

	public void setLevelnum(int levelnum) {
		this.levelnum = levelnum;
	}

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
	 * Prints the ExamQuestion label, so log lines match ExamQuestion's, and leaves out classifyid,
	 * levelname, levelnum, wordid and pronunciation.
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
