/*
 * Stand-in for Google Play services' FreezableUtils (Play services are the host and are not served
 * here). The stand-in's events stay valid after their buffer is closed, so a copy is their frozen
 * form.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (T item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
