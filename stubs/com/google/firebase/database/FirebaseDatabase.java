// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): one in-memory JSON tree per
// process, seeded from the JSON file named by the system property "firebase.seed". Nodes are TreeMaps (children in
// key order), Lists, String, Long, Double, Boolean; writes copy the maps along their path, so snapshots never change.
// Listener events are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;
    private volatile Object root;
    /** Value listeners: {query, listener, last value}. */
    private final List<Object[]> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty("firebase.seed");
            if (seed != null) {
                try (Reader in = Files.newBufferedReader(Paths.get(seed))) {
                    instance.root = toTree(GSON.fromJson(in, Object.class));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + seed, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Query.join("", path));
    }

    /** Stand-in only: the plain value at path (Map, List, String, Long, Double, Boolean) or null. */
    public static Object readNow(String path) {
        return toPlain(nodeAt(getInstance().root, Query.join("", path)));
    }

    Object root() {
        return root;
    }

    /** Writes each value at base/key (keys may be paths, null deletes), then tells the listeners whose value changed. */
    synchronized void update(String base, Map<String, Object> values) {
        Object r = root;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String path = Query.join(base, e.getKey());
            r = setAt(r, path.isEmpty() ? new String[0] : path.split("/"), 0, toTree(e.getValue()));
        }
        root = r;
        for (Object[] l : new ArrayList<>(listeners)) {
            Object v = ((Query) l[0]).valueIn(r);
            if (!Objects.equals(v, l[2])) post(l, l[2] = v, false);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Object[] l = {query, listener, query.valueIn(root)};
        if (!once) listeners.add(l);
        post(l, l[2], once);
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        listeners.removeIf(l -> l[1] == listener && ((Query) l[0]).path.equals(query.path));
    }

    /** Delivers on the main looper, unless the listener is removed by then. */
    private void post(Object[] l, Object value, boolean once) {
        DataSnapshot snapshot = new DataSnapshot(((Query) l[0]).getRef(), value);
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean active;
            synchronized (this) {
                active = once || listeners.contains(l);
            }
            if (active) ((ValueEventListener) l[1]).onDataChange(snapshot);
        });
    }

    static Object nodeAt(Object node, String path) {
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = setAt(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    /** A written value as a node; whole numbers become Long. Beans are read by field name through Gson. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short) return ((Number) v).longValue();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) v) list.add(toTree(item));
            return list.isEmpty() ? null : Collections.unmodifiableList(list);
        }
        if (!(v instanceof Map)) return toTree(GSON.fromJson(GSON.toJsonTree(v), Object.class));
        TreeMap<String, Object> map = new TreeMap<>();
        ((Map<?, ?>) v).forEach((k, item) -> {
            Object child = toTree(item);
            if (child != null) map.put(k.toString(), child);
        });
        return map.isEmpty() ? null : map;
    }

    /** A node as plain values (fresh LinkedHashMaps and ArrayLists). */
    static Object toPlain(Object node) {
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) node) list.add(toPlain(item));
            return list;
        }
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        ((Map<?, ?>) node).forEach((k, v) -> out.put((String) k, toPlain(v)));
        return out;
    }
}
