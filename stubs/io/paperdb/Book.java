// Stand-in: replaces io.paperdb.Book (Paper key/value storage). Each key is a Java-serialized file <key>.pt in the
// book's folder, which is resolved from Paper's current context at each call.
package io.paperdb;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Book {

    private final String name;

    Book(String name) {
        this.name = name;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    /** The stored value, or defaultValue when the key is missing. */
    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        synchronized (Paper.LOCK) {
            File file = file(key);
            if (!file.exists())
                return defaultValue;
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Cannot read " + name + "/" + key, e);
            }
        }
    }

    /** Writes through a temporary file that then replaces the key's file. */
    public <T> Book write(String key, T value) {
        synchronized (Paper.LOCK) {
            File file = file(key);
            File temp = new File(file.getPath() + ".tmp");
            file.getParentFile().mkdirs();
            try {
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(temp.toPath()))) {
                    out.writeObject(value);
                }
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new RuntimeException("Cannot write " + name + "/" + key, e);
            }
            return this;
        }
    }

    public void delete(String key) {
        synchronized (Paper.LOCK) {
            file(key).delete();
        }
    }

    public boolean contains(String key) {
        synchronized (Paper.LOCK) {
            return file(key).exists();
        }
    }

    private File file(String key) {
        return new File(Paper.dir(name), key + ".pt");
    }
}
