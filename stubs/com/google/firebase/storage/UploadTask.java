// Stand-in: replaces com.google.firebase.storage.UploadTask (Cloud Storage for Firebase). The content is copied through
// the ContentResolver when the task is made; one progress report (the whole file) and then success are delivered on
// the main looper, success through a real play-services Task; content that cannot be read fails the task instead.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {

    public class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(Uri uri, File target) {
        Exception error = null;
        long bytes = 0;
        target.getParentFile().mkdirs();
        try (InputStream in = FirebaseApp.getApplicationContextForStandIns().getContentResolver().openInputStream(uri)) {
            bytes = Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        TaskSnapshot snapshot = new TaskSnapshot(bytes);
        Exception failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                source.setException(failure);
                return;
            }
            for (OnProgressListener<TaskSnapshot> listener : progressListeners)
                listener.onProgress(snapshot);
            source.setResult(snapshot);
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
