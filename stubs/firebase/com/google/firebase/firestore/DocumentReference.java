// Stand-in for Firebase Firestore's document reference (see FirebaseFirestore): get() completes at once,
// and fails when the data file holds no field of the document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DocumentReference {

    private final Properties documents;
    private final String path;

    DocumentReference(Properties documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields = new HashMap<>();
        for (String key : documents.stringPropertyNames()) {
            if (key.startsWith(path + "/")) {
                fields.put(key.substring(path.length() + 1), documents.getProperty(key));
            }
        }
        if (fields.isEmpty()) {
            return new Task<>(null, new IllegalStateException("No such document: " + path));
        }
        return new Task<>(new DocumentSnapshot(fields), null);
    }
}
