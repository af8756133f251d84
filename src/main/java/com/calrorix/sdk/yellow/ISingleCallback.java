package com.calrorix.sdk.yellow;

import com.calrorix.sdk.yellow.entry.BaseItem;

/**
 * Told the answer to a single number query (a NumAllInfoItem), that there is none, or that the
 * query broke.
 */
public interface ISingleCallback {
    void onSuccess(BaseItem item);

    void onFail();

    void onException(Throwable e);
}
