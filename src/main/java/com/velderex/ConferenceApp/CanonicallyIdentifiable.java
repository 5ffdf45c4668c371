/*
 * A base class that gives objects an integer canonical ID, plus a linear search for the first
 * object in a list that carries a given ID.
 */
package com.velderex.ConferenceApp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class CanonicallyIdentifiable {
    @SuppressWarnings("WeakerAccess")
    protected int canonicalID;

    public int getCanonicalID() { return canonicalID; }

    @Nullable
    public static  CanonicallyIdentifiable findByCanonicalID(int canonicalID, @NonNull List<? extends CanonicallyIdentifiable> objects) {
        for (CanonicallyIdentifiable object: objects) {
            if (object.getCanonicalID() == canonicalID) {
                return object;
            }
        }
        return null;
    }
}
