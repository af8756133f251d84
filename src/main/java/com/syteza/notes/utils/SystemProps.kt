/*
 * Reads and writes system properties by reflecting on the hidden android.os.SystemProperties
 * class, and derives device-form checks from a few of those properties. Each accessor looks up the
 * method again on every call. On any exception it logs the error and returns an empty string, 0 or
 * false. The form checks build on get, while isPad combines the configuration's screen-size class
 * with a diagonal computed from display metrics.
 */
package com.syteza.notes.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

object SystemProps {

    object Keys {
        const val RO_COM_ZUI_VERSION = "ro.com.zui.version"

        const val RO_CONFIG_ZUI_REGION = "ro.config.zui.region"

        const val RO_ODM_LENOVO_GSN = "ro.odm.lenovo.gsn"

        const val RO_CONFIG_ZUI_DEVICETYPE = "ro.config.zui.devicetype"

        const val PERSIST_SYS_ZUI_PCMODE = "persist.sys.zui.pcmode"

        const val RO_VENDOR_LENOVO_CAP_PEN_INFO = "ro.vendor.lenovo.cap_pen_info"

    }

    object Values {
        const val RO_CONFIG_ZUI_REGION_ROW = "row"
    }

    /**
     * Resolved once, when the object is first initialized, so a lookup failure surfaces outside
     * the try blocks below.
     */
    private val clazz: Class<*> = Class.forName("android.os.SystemProperties")

    @JvmStatic
    fun get(key: String, def: String = ""): String {
        return try {
            clazz.getDeclaredMethod("get", String::class.java, String::class.java)
                .invoke(null, key, def) as String
        } catch (e: Exception) {
            Logger.e("SystemProps get err : ${e.message}")
            // The fallback is the empty string rather than def, so a caller's default is not
            // returned when reflection fails.
            return ""
        }
    }

    @JvmStatic
    fun set(key: String, value: String) {
        try {
            clazz.getDeclaredMethod("set", String::class.java, String::class.java)
                .invoke(null, key, value)
        } catch (e: Exception) {
            Logger.e("SystemProps set err : ${e.message}")
        }
    }

    @JvmStatic
    fun getInt(key: String, def: Int = 0): Int {
        return try {
            clazz.getDeclaredMethod("getInt", String::class.java, Int::class.java)
                .invoke(null, key, def) as Int
        } catch (e: Exception) {
            Logger.e("SystemProps getInt err : ${e.message}")
            return 0
        }
    }

    @JvmStatic
    fun getBoolean(key: String, def: Boolean = false): Boolean {
        return try {
            clazz.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.java)
                .invoke(null, key, def) as Boolean
        } catch (e: Exception) {
            Logger.e("SystemProps getBoolean err : ${e.message}")
            return false
        }
    }

    @JvmStatic
    fun getGsn(): String = get(Keys.RO_ODM_LENOVO_GSN)

    @JvmStatic
    fun isSupportMonet() = "monet" == get(Keys.RO_VENDOR_LENOVO_CAP_PEN_INFO, "")

    @JvmStatic
    fun isZuiRow() = get(Keys.RO_CONFIG_ZUI_REGION).endsWith(Values.RO_CONFIG_ZUI_REGION_ROW, true)

    @JvmStatic
    fun getZuiVersion() = get(Keys.RO_COM_ZUI_VERSION)

    /**
     * True when the value contains the character 1 anywhere, for example "1" or "10".
     */
    @JvmStatic
    fun isPCMode(): Boolean = get(Keys.PERSIST_SYS_ZUI_PCMODE).contains("1")

    /**
     * 是否是平板类型产品(PAD/PAD_WITH_SIM/DISPLAY)
     */
    @JvmStatic
    fun isPadProduct(): Boolean = get(Keys.RO_CONFIG_ZUI_DEVICETYPE).run {
        // Any value containing PAD, including PAD_WITH_SIM, or exactly DISPLAY counts as a pad. An
        // empty property yields false, so isPhone then returns true.
        contains("PAD") || this == "DISPLAY"
    }

    @JvmStatic
    fun isLtePad(): Boolean = "PAD_WITH_SIM" == get(Keys.RO_CONFIG_ZUI_DEVICETYPE)

    @JvmStatic
    fun isWifiPad(): Boolean = "PAD" == get(Keys.RO_CONFIG_ZUI_DEVICETYPE)

    @JvmStatic
    fun isPhone() = !isPadProduct()

    @JvmStatic
    fun isPad(context: Context): Boolean {
        val screenLayout =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Only SIZE_LARGE or SIZE_XLARGE in the masked bits pass this comparison.
        val tabletSize = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE

        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        display.getMetrics(metrics)
        // Pixels divided by dots per inch gives inches. For example, 1600/200 = 8 and 2560/320 = 8
        // give a diagonal of about 11.3.
        val x: Double =
            Math.pow((metrics.widthPixels / metrics.xdpi).toDouble(), 2.0)
        val y: Double =
            Math.pow((metrics.heightPixels / metrics.ydpi).toDouble(), 2.0)
        //计算屏幕对角线的尺寸
        val screenInches = Math.sqrt(x + y)
        // 如果设备的 Configuration 已经是宽屏幕，那么优先相信 Configuration 的判断。用 dpi 计算出的尺寸可能会有一定误差
        return tabletSize || screenInches >= 7.0
    }

    @JvmStatic
    fun isLand(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

}
