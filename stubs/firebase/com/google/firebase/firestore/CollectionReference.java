// Stand-in for Firebase Firestore's collection reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.Properties;

public class CollectionReference {

    private final Properties documents;
    private final String path;

    CollectionReference(Properties documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    /**
     * A null name gives a path ending in null here, unlike Firestore, which throws.
     */
    public DocumentReference document(String name) {
        return new DocumentReference(documents, path + "/" + name);
    }
}
