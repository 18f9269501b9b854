/*
 * Extends ORMLite's DAO for PushData rows keyed by Integer with a lookup by the type column and a
 * delete-all on dataid.
 */
package com.telrilio.vocabulary.db.dao;

import com.telrilio.vocabulary.data.PushData;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class PkNotifyDao extends BaseDaoImpl<PushData, Integer> {

    public PkNotifyDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), PushData.class);
    }

    public PkNotifyDao(ConnectionSource connectionSource, Class<PushData> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //按type拉取推送
    public List<PushData> getPushByType(int type) throws SQLException {
        // Builds a query whose only condition is type equal to the given int.
        QueryBuilder<PushData, Integer> query = queryBuilder();
        Where<PushData, Integer> where = query.where();
        where.eq("type", type);
        PreparedQuery<PushData> preparedQuery = query.prepare();
        // No orderBy is set, so rows come back in whatever order SQLite yields them. When nothing
        // matches, ORMLite returns an empty list, not null.
        List<PushData> data = query(preparedQuery);
        return data;
    }

    ;

    //删除pushdao所有
    public void deleteAllPKDao() throws SQLException {
        DeleteBuilder<PushData, Integer> builder = deleteBuilder();
        // Rows whose dataid is null are not removed, so the table is cleared only of rows that
        // carry a dataid.
        builder.where().isNotNull("dataid");
        PreparedDelete<PushData> delete = builder.prepare();
        delete(delete);
    }

    ;

}
