/*
 * Java wrapper for functions in the native-lib-ts library, which is loaded when the class is
 * initialized. Each public method forwards directly to its native counterpart.
 */
package com.lenovo.api.stylusdda;

public class NativeLib {

    // Loads the 'native-lib-ts' library.
    static {
        System.loadLibrary("native-lib-ts");
    }

    private native int get_timeofday();

    private native int penraw_device_open(String Device_Path);
    private native int penraw_device_close(int fileHandler);
    private native int penraw_get_rawdata(int fileHandler, int[] raw_data);

    public int getTimeOfDay() {
        return get_timeofday();
    }

    public int penrawDviceOpen(String devicePath) {
        return penraw_device_open(devicePath);
    }

    /**
     * Only a native return of -1 counts as failure; any other value gives true.
     */
    public boolean penrawDeviceClose(int fileHandler) {
        if (penraw_device_close(fileHandler) != -1) {
            return true;
        } else {
            return false;
        }
    }

    public int penrawGetRawdata(int fileHandler, int[] rawdata) {
        return penraw_get_rawdata(fileHandler,rawdata);
    }
}
