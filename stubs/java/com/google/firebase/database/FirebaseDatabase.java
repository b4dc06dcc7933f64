// Stand-in for the Firebase Realtime Database client (not served here): FirebaseDatabase.
// The data lives in the app's backend stand-in, whose base address is the Java system property
// "examenescazador.backend" (default "https://localhost:8443"), the same setting APIManager reads.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final String BACKEND_PROPERTY = "examenescazador.backend";
    private static final String BACKEND_DEFAULT = "https://localhost:8443";

    private static FirebaseDatabase instance;

    private final String baseUrl;

    private FirebaseDatabase(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String base = System.getProperty(BACKEND_PROPERTY, BACKEND_DEFAULT);
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            instance = new FirebaseDatabase(base + "/rtdb");
        }
        return instance;
    }

    /**
     * path is made of keys separated by "/"; leading and trailing "/" are ignored.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(baseUrl, DatabaseReference.normalizar(path));
    }
}
