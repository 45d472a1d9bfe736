// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database). Writes take effect at once
// and return completed Tasks.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, join(this.path, path));
    }

    /** Replaces the node with the value (bean, Map, List, String, number, Boolean); null deletes it. */
    public Task<Void> setValue(Object value) {
        db.update(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    /** Writes each value at its key (keys may be paths); other children stay. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        db.update(path, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The last path segment, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
