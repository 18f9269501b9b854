/*
 * ORMLite entity for the Classify table, mapped through ClassifyDao: a category name, its word
 * count and an assigned dataid as primary key.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.ClassifyDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * 单词的分类
 * 
 * 
 */
@DatabaseTable(tableName = "Classify", daoClass = ClassifyDao.class)
public class Classify {
	@DatabaseField
	private String classify;
	/**
	 * A Long rather than a long, so wordcount can be null when no count is stored.
	 */
	@DatabaseField
	private Long wordcount;
	/**
	 * id = true makes dataid the primary key without generating it, so callers must set it, and
	 * objects with the same dataid map to one row.
	 */
	@DatabaseField(id = true)
	protected int dataid;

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
}
