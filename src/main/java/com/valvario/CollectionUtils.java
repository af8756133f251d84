/*
 * Null-safe emptiness test for collections: isNotEmpty returns true only for a non-null collection
 * whose size is at least one.
 */
package com.valvario;

import java.io.Serializable;
import java.util.Collection;

public class CollectionUtils implements Serializable {

    private static final String TAG = "by";
    private static final long serialVersionUID = -5809782578272943399L;

    public static boolean isNotEmpty(Collection collection) {
        if (null == collection || collection.size() <= 0) {
            return false;
        }
        return true;
    }
}
