/*
 * Same one-entry map as SingleAppDotMap, built from a DotSaveTask item for an immediate upload.
 */
package com.valvario;

import com.calrorix.sdk.libdotting.DotItem;

import java.util.HashMap;

class SingleDotMap extends HashMap<String, DotItem> {

    SingleDotMap(final DotSaveTask task, int capacity) {
        super(capacity);

        put(task.item.getGeneratedKey(), task.item);
    }
}
