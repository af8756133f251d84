/*
 * Keeps a recognition language package in the app's files directory in step with what a content
 * provider offers, then points DoodleConfiguration at it. Each call to start runs one pass on a
 * background coroutine. A pass settles the version code and language into mVersionCode and
 * mCurrentLanguage, downloads and unzips the package when the stored version is older or the
 * language folder is missing, registers configuration paths, and then stores the new version. A
 * mutex keeps passes from overlapping, since every step reads the same two fields, and stop
 * cancels the shared scope.
 */
package com.syteza.notes.resource

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import com.lenovo.api.stylusdraw.DoodleConfiguration
import com.syteza.notes.common.utils.CommonPrefsUtils
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ZipUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ResourceSyncManager {
    private const val TYPE_OF_BUSINESS = "language"
    private const val SUFFIX = ".zip"
    private const val RECOGNIZE_FILE_DIR = "recognize"
    private const val AUTHORITY = "com.lenovo.penservice.provider"
    /**
     * Declared after AUTHORITY and RECOGNIZE_FILE_DIR, which it reads when the object initialises.
     */
    private val NOTE_FILE_URI = "content://$AUTHORITY${File.separator}$RECOGNIZE_FILE_DIR${File.separator}"
    private const val PACKAGE_NAME = "com.lenovo.penservice"
    const val LANGUAGE_TYPE = "language_type"
    private const val LANGUAGE_INFO = "language_info"
    const val VERSION_CODES = "code"
    private const val DELETE_FILE = "delete_file"
    /**
     * getLanguage returns this as the fallback for any missing, empty or path-like language name.
     */
    private const val DELETE_LANGUAGE = "en_US"

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope for later passes.
     */
    private val applicationScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val syncMutex = Mutex()
    /**
     * Both fields are written by getCheckInfo and read by the later steps of the same pass; they
     * keep the previous pass's values when the provider call returns null.
     */
    private var mVersionCode = 0
    private var mCurrentLanguage = ""

    fun start(context: Context?, code: Int, name: String?) {
        // 资源文件同步开始
        Logger.d("资源包同步开始")
        if (context == null) {
            return
        }
        // start returns right after launching, so its closing log line prints before the pass runs
        // on the IO dispatcher.
        applicationScope.launch {
            // Only one pass at a time touches the shared fields and the files under
            // filesDir/recognize.
            syncMutex.withLock {
            try {
                /**
                 * 1、获取版本号和语言，如果获取的广播中的数据有效，使用广播中的数据，无效从服务中获取
                 */
                getCheckInfo(context, code, name)
                /**
                 * 2、检测版本号和文件是否存在，满足任意一个点进行拷贝
                 */
                val versionCheck = checkVersion(context, mVersionCode)
                val fileCheck = checkFile(context, mCurrentLanguage)
                // Either condition triggers a copy, e.g. a stored version 2 with a new code 3, or
                // the same version but no recognize_<lang> folder on disk.
                if (fileCheck || versionCheck) {
                    getLanguagePackage(context)
                }
                /**
                 * 3、给涂鸦设置语言包
                 */
                setMyScriptParameter(context)
                /**
                 * 4、保存版本号
                 */
                if (versionCheck) {
                    // Saved only after the copy and configuration steps return; an exception
                    // earlier skips this, so the next pass copies again.
                    CommonPrefsUtils.getInstance(context)?.recognizePackageVersion = mVersionCode
                    Logger.d("保存语言包版本号")
                }
            } catch (e: Exception) {
                Logger.d("语言包同步失败")
                e.printStackTrace()
            }
            }
        }

        // 资源文件同步结束
        Logger.d("资源包同步结束")
    }

    fun stop() {
        // 语言包同步停止
        Logger.d("语言包同步停止")
        // Cancelling the scope's job is permanent, so coroutines that start launches afterwards
        // are cancelled before they run.
        applicationScope.cancel()
    }

    /**
     * 设置涂鸦语言包
     */
    private fun setMyScriptParameter(context: Context) {
        Logger.d("开始给涂鸦设置语言包")
        // With an empty language nothing is registered and setLang is not called.
        if (mCurrentLanguage.isNotEmpty()) {
            val path =
                ("${getLanguagePath(context)}${File.separator}recognize_${mCurrentLanguage}/conf/")
            val filePath = mCurrentLanguage
            // e.g. language zh_CN gives filesDir/recognize/recognize_zh_CN/conf/zh_CN.conf.
            val configurationFile = File("$path${filePath}.conf")
            Logger.d("开始给涂鸦设置语言包 path $path mCurrentLanguage $mCurrentLanguage")
            val zuiAsset = "zip://${context.packageCodePath}!/assets/conf"
            if (configurationFile.exists()) {
                DoodleConfiguration.addConfiguration(arrayOf(zuiAsset, path))
                Logger.d("开始给涂鸦设置语言包成功")
            } else {
                val appInfo: ApplicationInfo =
                    context.packageManager.getApplicationInfo(PACKAGE_NAME, 0)
                val sourceDir: String = appInfo.sourceDir
                val globalPenPath = "zip://${sourceDir}!/assets/conf"
                val file = File("$sourceDir")
                if (file.exists()) {
                    DoodleConfiguration.addConfiguration(arrayOf(zuiAsset, globalPenPath))
                    Logger.d("从全局笔写资源文件目录给涂鸦设置语言包  $zuiAsset     $sourceDir")
                }
                Logger.d("全局笔写资源文件目录给涂鸦设置语言包结束")
            }
            DoodleConfiguration.setLang(mCurrentLanguage)
        }
    }

    /**
     * 获取需要的检验的数据versionCode 和languageType
     */
    private fun getCheckInfo(context: Context, code: Int, name: String?) {
        // Both markers together mean the broadcast carried no data, so the provider is asked
        // directly.
        if (code == -1 && name == null) {
            getProviderLanguage(context)
        } else {
            mVersionCode = code
            mCurrentLanguage = getLanguage(name)
            Logger.d("广播来的的数据 mVersionCode $mVersionCode mCurrentLanguage $mCurrentLanguage")
            // e.g. code 0 and a null name: the else branch sets the fallback language, then this
            // check hands over to the provider, which overwrites both fields.
            if (mVersionCode <= 0 && name.isNullOrEmpty()) {
                Logger.d("广播来的的数据 可能不准确，二次校验")
                getProviderLanguage(context)
            }
        }
    }

    private fun getProviderLanguage(context: Context) {
        val pkgUri = Uri.parse(NOTE_FILE_URI + LANGUAGE_INFO)
        val bundle =
            context.contentResolver.call(pkgUri, LANGUAGE_INFO, "", null) ?: return
        val fileName = bundle.getString(LANGUAGE_TYPE)
        Logger.d("获取到文件名： languageType:$fileName")
        mCurrentLanguage = getLanguage(fileName)
        // Bundle.getInt yields 0 when the key is missing, which checkVersion never treats as newer
        // than a stored 0.
        val newVersionCode = bundle.getInt(VERSION_CODES)
        Logger.d("获取到版本号： versionCode:$newVersionCode")
        mVersionCode = newVersionCode
    }

    private fun getLanguage(fileName: String?) =
        if (fileName != null && fileName.isNotEmpty() && File(fileName).name == fileName) {
        fileName
    } else {
        DELETE_LANGUAGE
    }

    /**
     * 文件校验
     * @return true 文件不存在 false 文件存在
     */
    private fun checkFile(context: Context, languageType: String): Boolean {
        Logger.d("文件校验开始")
        // languageType_ 最后面加上一个_
        if (languageType.isEmpty()) {
            Logger.d("获取的语言key异常，拷贝结束 languageType${languageType}_")
            return false
        }
        // Matches the recognize_<lang> directory that unzipping into filesDir/recognize produces.
        val file = File(
            "${getLanguagePath(context)}${File.separator}${RECOGNIZE_FILE_DIR}_${languageType}"
        )
        Logger.d("获取到文件路径： languageType:${file.path}")
        if (file.isDirectory) {
            Logger.d("文件已经存在")
            return false
        }
        Logger.d("文件不存在")
        return true
    }

    /**
     * 版本校验
     * @return true 新版本号大于旧版本号 false 版本号相同或者小于
     */
    private fun checkVersion(context: Context, versionCode: Int): Boolean {
        Logger.d("版本校验开始")
        // A missing prefs instance counts as version 0.
        val oldVersionCode = CommonPrefsUtils.getInstance(context)?.recognizePackageVersion ?: 0
        Logger.d("新老版本： versionCode:$versionCode oldVersionCode:$oldVersionCode")
        if (versionCode > oldVersionCode) {
            // 新的数据包版本号大于老版本
            return true
        }
        Logger.d("版本校验结束")
        return false
    }

    /**
     * 拷贝
     */
    private fun getLanguagePackage(context: Context) {
        Logger.d("开始同步数据")
        val pkgUri = Uri.parse(NOTE_FILE_URI + TYPE_OF_BUSINESS)
        // With no stream nothing is copied, yet start still continues and may save the version.
        val openStream = context.contentResolver.openInputStream(pkgUri) ?: return
        Logger.d("已同步到流数据")
        // 流转文件
        val asFile = openStream.asFile(context)
        val filePath = getLanguagePath(context) + SUFFIX
        File(filePath).mkdirs()
        Logger.d("已同步到文件数据，同步文件解压开始 path:$filePath")
        // 文件解压
        ZipUtils.unZipFolder(filePath, "${getLanguagePath(context)}${File.separator}")
        // 删除文件
        if (asFile.exists()) {
            asFile.delete()
        }
        val deleteUri = Uri.parse(NOTE_FILE_URI + DELETE_FILE)
        // After extraction the provider is called with DELETE_FILE and the folder name
        // recognize_<lang> for the current language.
        context.contentResolver.call(deleteUri, DELETE_FILE, "${RECOGNIZE_FILE_DIR}_${mCurrentLanguage}", null)
        Logger.d("同步文件解压结束")
    }

    /**
     * 流转文件
     */
    private fun InputStream.asFile(context: Context): File {
        // Overwrites any earlier download at this fixed name; use closes both streams even if a
        // read or write throws.
        val file = File(context.filesDir, "$RECOGNIZE_FILE_DIR.zip")
        use { _ ->
            FileOutputStream(file).use { fos ->
                val bytes = ByteArray(2048)
                var len: Int
                while (read(bytes, 0, 2048).also { len = it }!= -1) {
                    fos.write(bytes, 0, len)
                }
            }
        }
        return file
    }

    /**
     * 获取可同步的语言包保存路径
     */
    private fun getLanguagePath(context: Context): String =
        context.filesDir.absolutePath + File.separator + RECOGNIZE_FILE_DIR
}
