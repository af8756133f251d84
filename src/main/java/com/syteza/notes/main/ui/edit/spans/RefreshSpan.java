/*
 * Empty UpdateLayout marker; adding or removing it forces the text to lay out again.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.text.style.UpdateLayout;

public class RefreshSpan implements UpdateLayout {
}
