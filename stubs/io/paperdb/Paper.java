// Stand-in: replaces io.paperdb.Paper (Paper key/value storage). Books are folders <filesDir>/io.paperdb/<book> of the
// context given to the latest init call.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    /** Guards every book's file access, so writes from several threads never interleave. */
    static final Object LOCK = new Object();

    private static volatile Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Book book() {
        return book("default");
    }

    public static Book book(String name) {
        return new Book(name);
    }

    static File dir(String book) {
        if (context == null)
            throw new IllegalStateException("Paper.init(Context) was not called");
        return new File(new File(context.getFilesDir(), "io.paperdb"), book);
    }
}
