// Stand-in for ActiveAndroid's query.From (ActiveAndroid is not available to this build): the rest
// of a Select or Delete. Values are bound as ? parameters; booleans as 1 or 0.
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
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** A later call adds its clause with AND. */
    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        for (Object arg : args) {
            this.args.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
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
            ActiveAndroid.getDatabase().delete(TableInfo.of(type).getTableName(), whereClause(), whereArgs());
            return new ArrayList<>();
        }
        return query(null);
    }

    /** Select: the first matching row or null. Delete: deletes the first matching row, returns null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        T first = rows.isEmpty() ? null : rows.get(0);
        if (delete) {
            if (first != null) {
                first.delete();
            }
            return null;
        }
        return first;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        TableInfo info = TableInfo.of(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(info.getTableName(), null, whereClause(),
                whereArgs(), null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                rows.add((T) info.read(cursor));
            }
        }
        return rows;
    }

    private String whereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    private String[] whereArgs() {
        return args.toArray(new String[0]);
    }
}
