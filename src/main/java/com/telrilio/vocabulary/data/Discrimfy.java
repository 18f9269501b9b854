/*
 * An ORMLite entity for the Discrimfy table, handled by DiscriminateDao. Its only column is id,
 * which is the primary key.
 */
package com.telrilio.vocabulary.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrilio.vocabulary.db.dao.DiscriminateDao;

@DatabaseTable(tableName = "Discrimfy", daoClass = DiscriminateDao.class)
public class Discrimfy {
    @DatabaseField(id = true)
    private int id;

    public int getId() {
        return id;
    }
}
