// Stand-in for the Firebase Realtime Database client (not served here): DatabaseException.
// Thrown by DataSnapshot.getValue when the data does not fit the class asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
