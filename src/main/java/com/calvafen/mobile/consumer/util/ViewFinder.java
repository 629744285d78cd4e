/*
 * Walks a view tree depth first and returns the matching descendants, each parent before its own
 * children; the root itself is never included.
 */
package com.calvafen.mobile.consumer.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Recursively collects the descendant views of a given type.
 */
public class ViewFinder {
    public static <V> List<V> findViewsOfType(ViewGroup root, Class<V> viewType) {
        List<V> results = com.google.common.collect.Lists.newLinkedList();

        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            if (viewType.isAssignableFrom(child.getClass())) {
                results.add((V) child);
            }

            if (child instanceof ViewGroup) {
                // Example: a root with children A (holding B) and C gives A, B, C for View.class.
                results.addAll(findViewsOfType((ViewGroup) child, viewType));
            }
        }

        return results;
    }

    public static List<View> findAllViews(ViewGroup root) {
        return findViewsOfType(root, View.class);
    }
}
