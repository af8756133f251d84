package zui.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the ZUI platform's CommonUtils: device facts read from the system properties
 * (on a device without them: a phone, not in PC mode).
 */
public class CommonUtils {

    public static String getSystemProperties(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPadProduct() {
        return getSystemProperties("ro.build.characteristics").contains("tablet");
    }

    public static boolean isPCMode() {
        return "true".equals(getSystemProperties("persist.sys.pcmode.enabled"));
    }
}
