/*
 * Extends ORMLite's DAO for LocalClassify rows keyed by Integer with a delete-all on dataid and a
 * single-record save.
 */
package com.telrilio.vocabulary.db.dao;

import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LocalClassifyDao extends BaseDaoImpl<LocalClassify, Integer> {

    public LocalClassifyDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), LocalClassify.class);
    }

    public LocalClassifyDao(ConnectionSource connectionSource, Class<LocalClassify> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllLocalClassify() throws SQLException {
        DeleteBuilder<LocalClassify, Integer> builder = deleteBuilder();
        // Only rows whose dataid is non-null match, so rows saved without a dataid remain after
        // this call.
        builder.where().isNotNull("dataid");
        PreparedDelete<LocalClassify> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加单个 LocalClassify
    public void addLocalClassify(LocalClassify records) throws SQLException {
        // Despite the plural parameter name, one record is saved here. It is updated if its id
        // matches an existing row and inserted otherwise.
        createOrUpdate(records);
    }

    ;


}
