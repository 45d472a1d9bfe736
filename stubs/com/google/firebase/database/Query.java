// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database); equalTo(key) keeps only that child.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    /** Path without leading or trailing '/', "" for the root. */
    final String path;
    private final String equalToKey;

    Query(FirebaseDatabase db, String path, String equalToKey) {
        this.db = db;
        this.path = path;
        this.equalToKey = equalToKey;
    }

    public Query orderByKey() {
        return this;
    }

    public Query equalTo(String key) {
        return new Query(db, path, key);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** Fires with the current value, then after every change of it, until removed (posted to the main looper). */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    /** Fires once with the current value (posted to the main looper). */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    Object valueIn(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (equalToKey == null) return node;
        Object child = FirebaseDatabase.nodeAt(node, equalToKey);
        return child == null ? null : new java.util.TreeMap<>(Collections.singletonMap(equalToKey, child));
    }

    static String join(String base, String path) {
        StringBuilder sb = new StringBuilder(base);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(key);
        }
        return sb.toString();
    }
}
