/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties, and
 * derives device facts from them. The String, int and boolean getters look up the hidden method on
 * each call, log and swallow failures, and return fixed fallbacks. The Int-defaulted get instead
 * uses a method that init caches once. The region, SKU and Bluetooth-pen checks read the odm
 * property first and fall back to the plain one. Pen sound volume comes from two parallel resource
 * arrays, keyed by the product model property.
 */
package com.lenovo.api.stylusdraw.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.lenovo.api.stylusdraw.R
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.HashMap

object SystemProps {
    /**
     * Sku, region and pen support each have a plain key and an odm key; the getters below try the
     * odm key first.
     */
    object Keys {
        const val RO_LENOVO_SKU = "ro.lenovo.sku"
        const val RO_ODM_LENOVO_SKU = "ro.odm.lenovo.sku" // 真实的值取这个
        const val RO_LENOVO_REGION = "ro.lenovo.region"
        const val RO_ODM_LENOVO_REGION = "ro.odm.lenovo.region"

        const val RO_LENOVO_BT_PEN_SUPPORT = "ro.lenovo.feature.pen.bluetooth_key.support"

        const val RO_ODM_LENOVO_BT_PEN_SUPPORT = "ro.odm.lenovo.feature.pen.bluetooth_key.support"


        // 系统属性，标识是否继续显示笔的气泡
        const val PERSIST_SYS_CSDK_ENABLEDATA = "persist.sys.csdk.enabledata"

        // 系统属性， 标识是否显示笔手势菜单
        const val PERSIST_SYS_ZUI_STYLUS_ICON = "persist.sys.zui.stylus.icon"

    }

    object Values {
        const val RO_LENOVO_SKU_UNKNOWN = "unknown"
        const val RO_LENOVO_REGION_UNKNOWN = "unknown"

        const val RO_LENOVO_SKU_PALADIN_ROW_LTE = "paladin_row_lte"
        const val RO_LENOVO_SKU_PALADIN_ROW_WIFI = "paladin_row_wifi"

        /**
         * isSupportBluetoothPen compares getInt results with this; any other value, such as 2,
         * counts as unsupported.
         */
        const val RO_LENOVO_BT_PEN_SUPPORT_ON = 1

        const val RO_LENOVO_BT_PEN_SUPPORT_OFF = 0

    }



    /**
     * init fills these. sysPropGet backs the Int-defaulted get, while the other getters resolve
     * their methods through clazz on every call.
     */
    var sysPropGet: Method? = null
    var sysPropSet: Method? = null
    private val clazz =  Class.forName("android.os.SystemProperties")

    init {
        try {
            // The get method is matched by name ignoring case and by its two-argument signature;
            // the set method by name only, ignoring case, so of several overloads the last is kept.
            val clazz = Class.forName("android.os.SystemProperties")
            val methods = clazz.methods
            for (method in methods) {
                val name = method.name
                if (name.equals("get", ignoreCase = true) && method.parameterTypes.size == 2) {
                    sysPropGet = method
                } else if (name.equals("set", ignoreCase = true)) {
                    sysPropSet = method
                }
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    operator fun get(key: String, def: String): String {
        try {
            // Two String parameters select the get overload that returns def when the key is
            // unset.
            val getMethod = clazz.getDeclaredMethod("get", String::class.java, String::class.java)

            val rValue: String? = getMethod.invoke(null, key, def) as? String
            // A null result fails the !!. That, and any reflection failure, is caught and yields
            // an empty string rather than def.
            return rValue!!
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }



    @JvmStatic
    operator fun set(key: String, value: String) {
        try {
            val setMethod = clazz.getDeclaredMethod("set", String::class.java, String::class.java)

            setMethod.invoke(null, key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @JvmStatic
    fun getInt(key: String, def:Int = 0): Int {
        try {
            // Int::class.java is the primitive int, so this matches getInt(String, int).
            val getMethod = clazz.getDeclaredMethod("getInt", String::class.java, Int::class.java)

            return getMethod.invoke(null, key, def)!! as Int
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure returns 0, not def.
            return 0
        }
    }
    @JvmStatic
    fun getBoolean(key: String, def:Boolean = false): Boolean {
        try {
            val getMethod = clazz.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.java)

            return getMethod.invoke(null, key, def) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * True when either key equals 1; the odm key is checked first, and the plain key is read only
     * when the odm key is not 1.
     */
    @JvmStatic
    val isSupportBluetoothPen
        get() = getInt(Keys.RO_ODM_LENOVO_BT_PEN_SUPPORT, Values.RO_LENOVO_BT_PEN_SUPPORT_OFF) == Values.RO_LENOVO_BT_PEN_SUPPORT_ON
                || getInt(Keys.RO_LENOVO_BT_PEN_SUPPORT, Values.RO_LENOVO_BT_PEN_SUPPORT_OFF) == Values.RO_LENOVO_BT_PEN_SUPPORT_ON

    @JvmStatic
    fun getRegion(): String{
        var region = get(Keys.RO_ODM_LENOVO_REGION, "unknown")
        // An empty result from a failed reflective get also triggers the fallback to the plain
        // key.
        if (region.isNullOrEmpty() || region == "unknown") {
            region = get(Keys.RO_LENOVO_REGION, "unknown")
        }

        return region
    }
    @JvmStatic
    fun isPRC(): Boolean {
        // Case-insensitive substring test, so "PRC" or "prc_x" both count. An unknown region is
        // not PRC, so isRow returns true for it.
        return getRegion().contains("prc", true)
    }
    @JvmStatic
    fun isRow(): Boolean {
        return !isPRC()
    }

    @JvmStatic
    fun getSku(): String{
        var sku = get(Keys.RO_ODM_LENOVO_SKU, "unknown")
        if (sku.isNullOrEmpty() || sku == "unknown") {
            sku = get(Keys.RO_LENOVO_SKU, "unknown")
        }

        return sku
    }
    @JvmStatic
    fun isPaladinRow(): Boolean {
        val sku = getSku()
        // Exact, case-sensitive match against the two Paladin row SKUs.
        return arrayOf(
            Values.RO_LENOVO_SKU_PALADIN_ROW_WIFI,
            Values.RO_LENOVO_SKU_PALADIN_ROW_LTE).contains(sku)
    }
    // 音量设定开始
    fun get(name: String, defaultValue: Int): Int {
        try {
            // The default is passed as a string and the result is parsed. A non-numeric value
            // raises NumberFormatException, a subclass of IllegalArgumentException, so
            // defaultValue is returned.
            val value = sysPropGet!!.invoke(null, name,"" + defaultValue) as String
            return Integer.valueOf(value)!!
        } catch (exception: IllegalArgumentException) {
        } catch (exception: IllegalAccessException) {
        } catch (exception: InvocationTargetException) {
        }
        return defaultValue
    }

    @JvmStatic
    fun getPenVolume(context: Context): Int{
        val deviceList = initPenSoundVolume(context)
        // Models that are absent from the projectName array keep this volume of 8.
        var penSoundVolume = 8
        if (deviceList.get(deviceModel) != null) {
            penSoundVolume = deviceList.get(deviceModel)!!
        }
        return penSoundVolume
    }

    // 初始化笔语音播放音量的mask
    fun initPenSoundVolume(context: Context): Map<String, Int> {
        val devicesID: Array<String> = context.resources.getStringArray(R.array.projectName)
        val devicesVolumeRes = context.resources.getIntArray(R.array.penSoundVolume)
        val deviceVolumes: MutableMap<String, Int> = HashMap()
        val volumes: MutableList<Int> = ArrayList()
        for (i in devicesVolumeRes) {
            volumes.add(i)
        }
        for ((index, value) in devicesID.withIndex()) {
            // Pairs names and volumes by index; for example, names ["A","B"] with volumes [5,10]
            // give {A=5, B=10}. A repeated name keeps its later volume. The volume array must be
            // at least as long as the name array.
            deviceVolumes.put(value, volumes[index])
        }
        return deviceVolumes
    }

    fun isHardWareVendorMediaTek(): Boolean {
        // matches tests the whole string, so "mt6765" and "mt" match, but "mt6765a" does not.
        return Build.HARDWARE.matches("mt[0-9]*".toRegex())
    }

    fun isHardWareVendorQualcomm(): Boolean {
        // Only the exact hardware name "qcom" matches.
        return Build.HARDWARE.matches("qcom".toRegex())
    }

    // 音量设定结束
    private val deviceModel: String
        private get() {
            // Both arguments are Strings, so this calls the reflective get(String, String); it
            // yields "unknow" when the property is unset and "" on failure.
            val model: String = get("ro.product.model", "unknow")
            Log.d("VolumeToDefault", "DeviceModel" + model!!)
            return model
        }
}
