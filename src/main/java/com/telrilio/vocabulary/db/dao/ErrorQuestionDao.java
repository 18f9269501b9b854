/*
 * Extends ORMLite's DAO for ErrorQuestion rows keyed by Integer with one bulk delete. Inserts and
 * queries come from BaseDaoImpl unchanged.
 */
package com.telrilio.vocabulary.db.dao;

import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ErrorQuestionDao extends BaseDaoImpl<ErrorQuestion, Integer> {

    public ErrorQuestionDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), ErrorQuestion.class);
    }

    public ErrorQuestionDao(ConnectionSource connectionSource, Class<ErrorQuestion> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Clears the table by matching rows with a non-null wordid, so rows whose wordid is null stay.
     * The condition is prepared once and run through BaseDaoImpl's delete(PreparedDelete).
     */
    public void deleteAllErrorQuestion() throws SQLException {
        DeleteBuilder<ErrorQuestion, Integer> builder = deleteBuilder();
        builder.where().isNotNull("wordid");
        PreparedDelete<ErrorQuestion> delete = builder.prepare();
        delete(delete);
    }
    ;


}
