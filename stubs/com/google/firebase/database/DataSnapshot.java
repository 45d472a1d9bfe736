// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database), a fixed view of one node.
// getValue(Class/GenericTypeIndicator) converts through Gson: model classes are filled by field name (= key), numbers
// fit the target type, numbers and booleans become text for String targets, unknown keys are ignored.
package com.google.firebase.database;

import java.lang.reflect.Type;
import java.util.*;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(getValue(), type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return (T) convert(getValue(), indicator.type());
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Object key : ((Map<?, ?>) node).keySet()) children.add(child((String) key));
        }
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.nodeAt(node, Query.join("", path)));
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    private static Object convert(Object value, Type type) {
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }
}
