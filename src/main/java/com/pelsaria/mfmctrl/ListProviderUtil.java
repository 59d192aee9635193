/*
 * Static helpers for the service list: a test of a cache flag string, and a reflective dump of an
 * object's instance fields for debugging.
 */
package com.pelsaria.mfmctrl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers of the service list provider.
 */
public class ListProviderUtil {

    private static final String CACHE_ON = "1";

    private ListProviderUtil() {
    }

    /**
     * Returns true if the cache flag is "1".
     */
    public static boolean isCache(String cacheFlg) {
        // The constant is on the left, so a null flag gives false instead of throwing. Values such
        // as "01" or " 1" also give false.
        return CACHE_ON.equals(cacheFlg);
    }

    /**
     * Returns the object's instance fields, its superclasses' included, as text: for debugging.
     */
    public static String getClassField(Object obj) {
        StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName()).append('[');
        boolean first = true;
        // Walks from the runtime class up to, but not including, Object, so subclass fields are
        // printed first and inherited ones after them.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static and synthetic fields are skipped, so only per-instance state appears.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                try {
                    sb.append(f.getName()).append('=').append(f.get(obj));
                } catch (IllegalAccessException e) {
                    sb.append(f.getName()).append("=?");
                }
            }
        }
        return sb.append(']').toString();
    }
}
