/*
 * Extends ORMLite's DAO for Discrimfy rows, keyed by Integer, with a bulk delete and a bulk save.
 * The delete condition tests the id column, whereas the other DAOs here test dataid.
 */
package com.telrilio.vocabulary.db.dao;

import android.util.Log;

import com.telrilio.vocabulary.data.Discrimfy;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DiscriminateDao extends BaseDaoImpl<Discrimfy, Integer> {

    public DiscriminateDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), Discrimfy.class);
    }

    public DiscriminateDao(ConnectionSource connectionSource, Class<Discrimfy> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllDiscriminates() throws SQLException {
        // Removes every Discrimfy row with a non-null "id".
        DeleteBuilder<Discrimfy, Integer> builder = deleteBuilder();
        builder.where().isNotNull("id");
        PreparedDelete<Discrimfy> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加 List<Discrimfy>
    public void addDiscriminates(List<Discrimfy> records) throws SQLException {
        // Saves the records in list order with createOrUpdate. A record whose id already exists
        // replaces that row's values, and the rest are inserted. An empty list writes nothing.
        for (Discrimfy record : records) {
            // The log label says dataid, but the value printed is getId().
            Log.i("info", "dataid:" + record.getId());
            createOrUpdate(record);

        }
    }

    ;


}
