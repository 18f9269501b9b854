/*
 * ORMLite entity for the LocalScoreCommit table, holding a user's score and throuthscore for one
 * category level.
 */
package com.telrilio.vocabulary.data;

import com.telrilio.vocabulary.db.dao.LocalScoreCommitDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LocalScoreCommit", daoClass = LocalScoreCommitDao.class)
public class LocalScoreCommit {
	@DatabaseField
	private int throuthscore;
	@DatabaseField
	private int classifyid;
	@DatabaseField
	private int level;
	@DatabaseField
	private int userid;
	/**
	 * generatedId lets the database assign dataid on insert, unlike the assigned keys of the other
	 * tables, so the same user, category and level can be stored many times as separate rows.
	 */
	@DatabaseField(generatedId = true)
	private int dataid;
	@DatabaseField
	private int score;

	
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getDataid() {
		return dataid;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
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

	public int getThrouthscore() {
		return throuthscore;
	}

	public void setThrouthscore(int throuthscore) {
		this.throuthscore = throuthscore;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
