// Stand-in for Firebase Firestore, which is not served here: the members that the app calls, reading
// its documents from stubs/firestore.properties (lines "collection/document/field=value";
// system property firestore.data names another file).
package com.google.firebase.firestore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseFirestore {

    private final Properties documents = new Properties();

    private FirebaseFirestore() {
        try (InputStream in = new FileInputStream(System.getProperty("firestore.data", "stubs/firestore.properties"))) {
            documents.load(in);
        } catch (IOException e) {
            // no data file: every document is missing
        }
    }

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(documents, path);
    }
}
