/*
 * Extends ORMLite's DAO for ExamQuestion rows keyed by Integer. It adds a bulk delete on the
 * dataid column and a bulk save that inserts or updates each record by id.
 */
package com.telrilio.vocabulary.db.dao;

import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ExamQuestionDao extends BaseDaoImpl<ExamQuestion, Integer> {

    public ExamQuestionDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), ExamQuestion.class);
    }

    public ExamQuestionDao(ConnectionSource connectionSource, Class<ExamQuestion> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllQuestions() throws SQLException {
        DeleteBuilder<ExamQuestion, Integer> builder = deleteBuilder();
        // Only rows with a non-null dataid are removed.
        builder.where().isNotNull("dataid");
        PreparedDelete<ExamQuestion> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加 List<ExamQuestion>
    public void addExamQuestions(List<ExamQuestion> records) throws SQLException {
        // No logging happens here. The loop stops at the first record whose createOrUpdate throws,
        // so later records are not written by this call. An empty list writes nothing.
        for (ExamQuestion record : records) {

            createOrUpdate(record);

        }
    }

    ;


}
