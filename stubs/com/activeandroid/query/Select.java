// Stand-in for ActiveAndroid's query.Select (ActiveAndroid is not available to this build).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
