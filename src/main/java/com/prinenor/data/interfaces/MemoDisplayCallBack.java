/*
 * No-argument callback that signals display completion.
 */
package com.prinenor.data.interfaces;

public interface MemoDisplayCallBack {
    void displayCompletion();
}
