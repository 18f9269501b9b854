/*
 * ORMLite entity for the LocalLevel table, keyed by an assigned dataid. It records a level number
 * and name under a category given both by name (classify) and by id (classifyid).
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.LocalLevelDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LocalLevel", daoClass = LocalLevelDao.class)
public class LocalLevel {
	@DatabaseField(id = true)
	private int dataid;
	@DatabaseField
	private String classify;
	/**
	 * classify and classifyid are stored as separate columns and nothing here keeps them in step,
	 * so whoever sets one must set the other.
	 */
	@DatabaseField
	private int classifyid;
	@DatabaseField
	private int level;
	@DatabaseField
	private String levelname;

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

	public int getClassifyid() {
		return classifyid;
	}

	public void setClassifyid(int classifyid) {
		this.classifyid = classifyid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

}
