// Stand-in for ActiveAndroid's Model (ActiveAndroid is not available to this build): a row of the
// subclass's @Table, its @Column fields stored under primary key "Id".
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    Long id;

    /** Inserts the row (setting the id) when it has no id yet, else updates the row with that id. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (id == null) {
            id = db.insert(info.getTableName(), null, info.toValues(this));
        } else {
            db.update(info.getTableName(), info.toValues(this), "Id=?", new String[] {id.toString()});
        }
        return id;
    }
}
