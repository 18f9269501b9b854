/*
 * Provides ORMLite's generic create, query, update and delete operations for BackgroundMusic rows
 * keyed by an Integer id, and adds no methods of its own.
 */
package com.telrilio.vocabulary.db.dao;

import com.telrilio.vocabulary.data.BackgroundMusic;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class BackgroundMusicDao extends BaseDaoImpl<BackgroundMusic, Integer> {

    /**
     * Takes the connection source from the helper and passes it through the two-argument
     * constructor to BaseDaoImpl.
     */
    public BackgroundMusicDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), BackgroundMusic.class);
    }

    public BackgroundMusicDao(ConnectionSource connectionSource, Class<BackgroundMusic> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }


}
