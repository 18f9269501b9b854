/*
 * Extends ORMLite's DAO for Classify rows with two bulk helpers. One clears the table by deleting
 * the rows that have a dataid. The other saves a list one record at a time, inserting new rows and
 * updating existing ones by id.
 */
package com.telrilio.vocabulary.db.dao;

import android.util.Log;

import com.telrilio.vocabulary.data.Classify;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ClassifyDao extends BaseDaoImpl<Classify, Integer> {

    public ClassifyDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), Classify.class);
    }

    public ClassifyDao(ConnectionSource connectionSource, Class<Classify> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllClassify() throws SQLException {
        DeleteBuilder<Classify, Integer> builder = deleteBuilder();
        // Rows whose dataid is null don't match this condition, so they survive the delete.
        builder.where().isNotNull("dataid");
        PreparedDelete<Classify> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加 List<Classify>
    public void addClassify(List<Classify> records) throws SQLException {
        // An empty list writes nothing. The loop stops at the first record whose createOrUpdate
        // throws, so records after it are not written by this call.
        for (Classify record : records) {
            // Logs each record's dataid under the tag "info" before it is saved.
            Log.i("info", "dataid:" + record.getDataid());
            // createOrUpdate looks the record up by its id field. A match is updated; otherwise
            // the record is inserted.
            createOrUpdate(record);

        }
    }

    ;


}
