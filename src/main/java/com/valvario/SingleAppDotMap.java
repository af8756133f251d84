/*
 * Wraps the task's single item in a map keyed by its generated key, the form the upload call
 * takes.
 */
package com.valvario;

import com.calrorix.sdk.libdotting.DotItem;

import java.util.HashMap;

class SingleAppDotMap extends HashMap<String, DotItem> {

    SingleAppDotMap(final AppDotSaveTask task, int capacity) {
        super(capacity);

        put(task.item.getGeneratedKey(), task.item);
    }
}
