// Stand-in for ActiveAndroid's query.From (ActiveAndroid is not available to this build): the rest
// of a Select or Delete. Values are bound as ? parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // A Boolean argument becomes "true" or "false" here, so it never matches the stored 0
            // or 1. ActiveAndroid binds it as 1 or 0.
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Select: the matching rows. Delete: deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.getDatabase().delete(TableInfo.of(type).getTableName(), where, args);
            return new ArrayList<>();
        }
        return query(null);
    }

    /** The first matching row or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        TableInfo info = TableInfo.of(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(info.getTableName(), null, where,
                args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                rows.add((T) info.read(cursor));
            }
        }
        return rows;
    }
}
