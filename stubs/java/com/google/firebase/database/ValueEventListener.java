// Stand-in for the Firebase Realtime Database client (not served here): ValueEventListener.
// Its methods are called on the main thread, as Firebase does.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
