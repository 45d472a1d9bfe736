// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The in-memory database never
// fails, so nothing creates one; the type serves the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
