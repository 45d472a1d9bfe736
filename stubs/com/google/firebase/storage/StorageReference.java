// Stand-in: replaces com.google.firebase.storage.StorageReference (Cloud Storage for Firebase); the object at a path is
// the file <filesDir>/storage/<path> of the app.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, file());
    }

    /** The file URI of the stored object; fails when nothing was uploaded there. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.exists())
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(new File(FirebaseApp.getApplicationContextForStandIns().getFilesDir(), "storage"), path);
    }
}
