/*
 * Extends ORMLite's DAO for LocalLevel rows keyed by Integer. It adds a delete-all on dataid and
 * two overloaded addLocalLevel saves, one for a list and one for a single record.
 */
package com.telrilio.vocabulary.db.dao;

import android.util.Log;

import com.telrilio.vocabulary.data.LocalLevel;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LocalLevelDao extends BaseDaoImpl<LocalLevel, Integer> {

    public LocalLevelDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), LocalLevel.class);
    }

    public LocalLevelDao(ConnectionSource connectionSource, Class<LocalLevel> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllLocalLevel() throws SQLException {
        DeleteBuilder<LocalLevel, Integer> builder = deleteBuilder();
        // Rows with a null dataid survive this delete.
        builder.where().isNotNull("dataid");
        PreparedDelete<LocalLevel> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加 List<LocalLevel>
    public void addLocalLevel(List<LocalLevel> records) throws SQLException {
        // Each record is logged with its dataid and then saved with createOrUpdate, in list order.
        // A throw stops the loop, and an empty list writes nothing.
        for (LocalLevel record : records) {
            Log.i("info", "dataid:" + record.getDataid());
            createOrUpdate(record);

        }
    }

    ;

    /**
     * This overload is chosen when a single LocalLevel is passed. It skips the log line but uses
     * the same insert-or-update rule.
     */
    public void addLocalLevel(LocalLevel records) throws SQLException {
        createOrUpdate(records);
    }

    ;


}
