/*
 * Background task that saves one dot, then either uploads it at once as a single-entry map when
 * the item is marked immediate, or asks the dotting library to try its normal upload.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.sdk.libdotting.DotItem;
import com.calrorix.sdk.libdotting.TedDotting;

public final class DotSaveTask implements Runnable {

    final DotItem item;

    final Context context;

    public DotSaveTask(Context context, DotItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void run() {
        // 因为是新建的打点，因此直接打开数据库，插入即可。
        DotDatabaseHelper.getInstance(context).insertDotItem(item);

        // 如果是立即上报的打点，则立即上报该打点
        if (item.isImmediate()) {
            TedDotting.upload(context, TedDotting.getUploadUrl(), new SingleDotMap(this, 1));
        } else {
            TedDotting.tryUpload(context);
        }
    }

}
