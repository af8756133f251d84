/*
 * Actions that can appear in the list given to MenuItemListener.
 */
package com.lenovo.api.stylusdraw.data;

public enum MenuAction {
    COPY,
    CONVERSION,
    DELETE,
    SAVE,
    SHARE,
}
