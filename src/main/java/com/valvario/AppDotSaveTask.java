/*
 * Background task that stores one app dot in the local database and then uploads it at once as a
 * single-entry map. If no upload URL is set yet, it initializes the dotting library first.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.sdk.libdotting.AppDotItem;
import com.calrorix.sdk.libdotting.TedDotting;

public final class AppDotSaveTask implements Runnable {

    final AppDotItem item;

    final Context context;

    public AppDotSaveTask(Context context, AppDotItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void run() {
        // 因为是新建的打点，因此直接打开数据库，插入即可。
        DotDatabaseHelper.getInstance(context).insertDotItem(item);

        if (TextUtils.isEmpty(TedDotting.getUploadUrl()))
            TedDotting.init(context);
        //立即上报该打点
        TedDotting.upload(context, TedDotting.getUploadUrl(), new SingleAppDotMap(this, 1));
    }
}
