/*
 * Opens the app's SQLite database through ORMLite and builds its tables. A new database gets all
 * ten entity tables in createTables, while an existing database at a lower version goes through
 * updataTables, which adds only five of them. Both paths use createTableIfNotExists, so running
 * either one against a database that already has a table leaves that table and its rows untouched.
 */
package com.telrilio.vocabulary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telrilio.vocabulary.data.BackgroundMusic;
import com.telrilio.vocabulary.data.Classify;
import com.telrilio.vocabulary.data.Discrimfy;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.data.LocalExamQuestion;
import com.telrilio.vocabulary.data.LocalLevel;
import com.telrilio.vocabulary.data.LocalScoreCommit;
import com.telrilio.vocabulary.data.PushData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * This number is stored in the database file. Raising it makes Android call onUpgrade the next
     * time any database created with a lower value is opened.
     */
    private static final int VERSION = 4;

    public DatabaseHelper(Context context) {
        // The null cursor factory gives SQLite's default cursors. The name is the database file in
        // which every table below is created.
        super(context, "VocabularyDb", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // An SQLException is only printed here. onCreate still returns normally, so Android
        // records the database at VERSION whether or not every table was made.
        try {
            createTables(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // oldVersion and newVersion are not consulted, so an upgrade from any earlier version
            // runs this same step.
            updataTables(connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This only adds the four Local tables and the BackgroundMusic table when they are absent.
     * Tables that already exist keep their columns, so changing an existing entity's fields needs
     * its own step here.
     */
    private void updataTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, LocalClassify.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalExamQuestion.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalLevel.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalScoreCommit.class);
        TableUtils.createTableIfNotExists(connectionSource, BackgroundMusic.class);
    }

    /**
     * Called from onCreate. All the work goes through the ORMLite connection source rather than
     * sqLiteDatabase. A table an upgrade must add belongs in updataTables as well as here.
     */
    private void createTables(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, PushData.class);
        TableUtils.createTableIfNotExists(connectionSource, Classify.class);
        TableUtils.createTableIfNotExists(connectionSource, Discrimfy.class);
        TableUtils.createTableIfNotExists(connectionSource, ExamQuestion.class);
        TableUtils.createTableIfNotExists(connectionSource, ErrorQuestion.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalClassify.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalExamQuestion.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalLevel.class);
        TableUtils.createTableIfNotExists(connectionSource, LocalScoreCommit.class);
        TableUtils.createTableIfNotExists(connectionSource, BackgroundMusic.class);
    }

}
