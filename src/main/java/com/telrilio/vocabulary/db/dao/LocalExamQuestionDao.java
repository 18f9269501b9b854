/*
 * Extends ORMLite's DAO for LocalExamQuestion rows keyed by Integer. deleteAllQuestions clears the
 * rows that have a dataid. The two save methods, one for a list and one for a single record, both
 * go through createOrUpdate, so saving the same id twice updates the row instead of adding a
 * second one.
 */
package com.telrilio.vocabulary.db.dao;

import com.telrilio.vocabulary.data.LocalExamQuestion;
import com.telrilio.vocabulary.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LocalExamQuestionDao extends BaseDaoImpl<LocalExamQuestion, Integer> {

    public LocalExamQuestionDao(DatabaseHelper helper) throws SQLException {
        this(helper.getConnectionSource(), LocalExamQuestion.class);
    }

    public LocalExamQuestionDao(ConnectionSource connectionSource, Class<LocalExamQuestion> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    //删除所有
    public void deleteAllQuestions() throws SQLException {
        DeleteBuilder<LocalExamQuestion, Integer> builder = deleteBuilder();
        // A null dataid is not matched, so those rows are kept.
        builder.where().isNotNull("dataid");
        PreparedDelete<LocalExamQuestion> delete = builder.prepare();
        delete(delete);
    }

    ;

    //增加 List<LocalExamQuestion>
    public void addLocalExamQuestions(List<LocalExamQuestion> records) throws SQLException {
        // An empty list writes nothing. The loop ends at the first record that throws, leaving the
        // later ones unsaved.
        for (LocalExamQuestion record : records) {

            createOrUpdate(record);

        }
    }

    ;
    /**
     * The single-record form of the list save above, following the same insert-or-update rule.
     */
    public void addLocalExamQuestion(LocalExamQuestion record) throws SQLException {

            createOrUpdate(record);

    }

    ;


}
