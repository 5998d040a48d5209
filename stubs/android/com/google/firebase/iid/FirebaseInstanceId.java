// Stand-in for Firebase instance id (not served by any registry): an id made for this install (kept in
// memory) and tokens derived from it per sender and scope; deleteInstanceId drops the id.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getId() {
        if (id == null) id = UUID.randomUUID().toString();
        return id;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getId() + ":" + scope + ":" + UUID.nameUUIDFromBytes(authorizedEntity.getBytes("UTF-8"));
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
    }
}
