// Stand-in: replaces com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase). Objects are files under
// the app's files dir, "storage/<path>".
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
