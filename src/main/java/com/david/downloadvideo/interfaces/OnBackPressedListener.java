/*
 * Declares a single back-press callback that reports its outcome as a boolean.
 */
package com.david.downloadvideo.interfaces;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
