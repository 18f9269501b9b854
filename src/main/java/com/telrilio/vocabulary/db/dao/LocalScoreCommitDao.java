/*
 * Extends ORMLite's DAO for LocalScoreCommit rows keyed by Integer. The list save inserts or
 * updates by id, while the single-record save calls plain create, so the two overloads treat a
 * record with an existing id differently.
 */
package com.telrilio.vocabulary.db.dao;

import android.util.Log;

import com.telrilio.vocabulary.data.LocalScoreCommit;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LocalScoreCommitDao extends BaseDaoImpl<LocalScoreCommit, Integer> {

    public LocalScoreCommitDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), LocalScoreCommit.class);
    }

    public LocalScoreCommitDao(ConnectionSource connectionSource, Class<LocalScoreCommit> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllLocalScoreCommit() throws SQLException {
        DeleteBuilder<LocalScoreCommit, Integer> builder = deleteBuilder();
        // Only rows with a non-null dataid are deleted.
        builder.where().isNotNull("dataid");
        PreparedDelete<LocalScoreCommit> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加 List<LocalScoreCommit>
    public void addLocalScoreCommit(List<LocalScoreCommit> records) throws SQLException {
        // Logs each record's dataid, then saves it with createOrUpdate, so a record matching an
        // existing id updates that row. The loop stops at the first record that throws.
        for (LocalScoreCommit record : records) {
            Log.i("info", "dataid:" + record.getDataid());
            createOrUpdate(record);

        }
    }

    ;

    /**
     * Uses create, not createOrUpdate, so no lookup by id is made before the insert, unlike the
     * list overload.
     */
    public void addLocalScoreCommit(LocalScoreCommit records) throws SQLException {
        create(records);
    }

    ;


}
