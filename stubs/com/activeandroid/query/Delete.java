// Stand-in for ActiveAndroid's query.Delete (ActiveAndroid is not available to this build).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
