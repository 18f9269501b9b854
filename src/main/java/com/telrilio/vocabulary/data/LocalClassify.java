/*
 * ORMLite entity for the LocalClassify table: a stored copy of a Classify plus download and
 * progress counters. It is keyed by the same assigned dataid, so a category and its local copy
 * share one id.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * 单词的分类
 * 
 * 
 */
@DatabaseTable(tableName = "LocalClassify", daoClass = LocalClassifyDao.class)
public class LocalClassify {
	@DatabaseField
	private String classify;
	/**
	 * A Long copied as-is from Classify, so it stays null when the source count is null.
	 */
	@DatabaseField
	private Long wordcount;
	@DatabaseField(id = true)
	private int dataid;
	@DatabaseField
	private int downloadthrouthcount;
	@DatabaseField
	private int throuthcount;
	@DatabaseField
	private int downloadstatu;
	@DatabaseField
	private int passnum;

	

	public int getPassnum() {
		return passnum;
	}

	public void setPassnum(int passnum) {
		this.passnum = passnum;
	}

	public int getDownloadstatu() {
		return downloadstatu;
	}

	public void setDownloadstatu(int downloadstatu) {
		this.downloadstatu = downloadstatu;
	}

	public int getThrouthcount() {
		return throuthcount;
	}

	public void setThrouthcount(int throuthcount) {
		this.throuthcount = throuthcount;
	}

	public int getDownloadthrouthcount() {
		return downloadthrouthcount;
	}

	public void setDownloadthrouthcount(int downloadthrouthcount) {
		this.downloadthrouthcount = downloadthrouthcount;
	}

	public Long getWordcount() {
		return wordcount;
	}

	public void setWordcount(Long wordcount) {
		this.wordcount = wordcount;
	}

	public int getDataid() {
		return dataid;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	/**
	 * No-arg constructor that ORMLite needs to build objects from rows.
	 */
	public LocalClassify() {
		super();
	}

	/**
	 * Copies only dataid, classify and wordcount; downloadthrouthcount, throuthcount,
	 * downloadstatu and passnum stay 0 until set separately. A null classify argument throws here.
	 */
	public LocalClassify(Classify classify) {
		this.dataid = classify.getDataid();
		this.classify = classify.getClassify();
		this.wordcount = classify.getWordcount();
	}
}
