// Stand-in for ActiveAndroid's ActiveAndroid (ActiveAndroid is not available to this build): opens
// the one database, "Application.db", through SQLiteOpenHelper.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public final class ActiveAndroid {
    private static Helper helper;

    private ActiveAndroid() {
    }

    /** Opens the configuration's database, closing any earlier one, and makes missing tables. */
    public static synchronized void initialize(Configuration configuration) {
        // The library ignores a second initialize; this one closes the database and opens it
        // again.
        if (helper != null) {
            helper.close();
        }
        helper = new Helper(configuration);
        helper.getWritableDatabase();
    }

    /** Opens the context's database only when none is open. */
    public static synchronized void initialize(Context context) {
        if (helper == null) {
            initialize(new Configuration.Builder(context).create());
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final List<Class<? extends Model>> modelClasses;

        Helper(Configuration configuration) {
            super(configuration.context, Configuration.DATABASE_NAME, null, 1);
            modelClasses = configuration.modelClasses;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are made in onOpen, so an existing file also gets those of newly added models.
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            for (Class<? extends Model> modelClass : modelClasses) {
                db.execSQL(TableInfo.of(modelClass).createTableSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
