// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The in-memory database never
// fails, so nothing creates one; the type serves the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
