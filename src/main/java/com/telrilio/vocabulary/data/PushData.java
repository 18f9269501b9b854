/*
 * ORMLite maps this class to the PushData table through PkNotifyDao. Each annotated field is a
 * column, and dataid is the id column, so two messages with the same dataid cannot be stored as
 * separate rows.
 */
package com.telrilio.vocabulary.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;

/**
 * A push message as the push service delivers it; stored by its dataid.
 */
@DatabaseTable(tableName = "PushData", daoClass = PkNotifyDao.class)
public class PushData {
    @DatabaseField(id = true)
    private int dataid;
    @DatabaseField
    private int type;
    @DatabaseField
    private String username;
    @DatabaseField
    private String description;
    @DatabaseField
    private String title;

    public int getDataid() {
        return dataid;
    }

    public int getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
