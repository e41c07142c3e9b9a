/*
 * Decodes a downloaded image file, and checks whether every ImageView in a view tree has a
 * drawable.
 */
package com.talmetec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class BitmapLoader {

    /**
     * Decodes a downloaded file, null for a null path.
     */
    @Nullable
    static Bitmap load(@Nullable String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Every ImageView in the view has its image.
     */
    static boolean isLoaded(View view) {
        // Walks the tree depth first and stops at the first ImageView without a drawable. Views
        // that are neither ImageViews nor groups, and empty groups, count as loaded.
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!isLoaded(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
