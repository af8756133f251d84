package com.calrorix.sdk.libdotting;

import android.content.Context;

import com.valvario.DotSaveTask;

/**
 * A dot of the update module: a file's update started (sub-function 1) or finished (2), how long
 * it was held back, the network (2 Wi-Fi, 1 other) and its rules. It is uploaded at once.
 */
public class UpdateDotItem extends DotItem {

    public void upload(Context context) {
        new DotSaveTask(context, this).run();
    }

    public static class Builder extends DotItem.Builder {
        public Builder() {
            super(new UpdateDotItem());
            set("func", "update");
            setImmediate(true);
        }

        public Builder setDelay(int delay) {
            set("delay", delay);
            return this;
        }

        public Builder setExp(String exp) {
            set("exp", exp);
            return this;
        }

        public Builder setFileName(String fileName) {
            set("file", fileName);
            return this;
        }

        public Builder setNetworkType(int networkType) {
            set("net", networkType);
            return this;
        }

        public Builder setSubFunction(int subFunction) {
            set("sub_func", subFunction);
            return this;
        }
    }
}
