/*
 * Shows a one-time prompt for importing notes from an older app's data directory, and shrinks
 * stored images in place. showDataImportTipsDialog reads the saved import flag and checks the old
 * directory, the isNeedDataImport switch, the app uid and the device type. If all of them pass, it
 * either builds the prompt on the first run or routes straight to "/main/memo". The prompt lives
 * in the shared notesDataImportDialog field, which initDataImportTipsDialog, dismissTipsDialog and
 * getImportDialog read or reset, so repeated calls reuse one dialog. compressImage works apart
 * from the prompt.
 */
package com.syteza.notes.main.memo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.main.R
import com.syteza.notes.main.utils.ImageUtils
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.FileHelper
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ScreenUtils
import com.syteza.notes.utils.ToastUtils
import com.syteza.notes.utils.UriUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException

/**
 * As an object, every var here is process-wide state shared by all callers.
 */
object MemoAppDataUtils {
    private const val OLD_NOTE_NAME = "styluspen"
    const val MEMO_NOTE_IMPORT_INDEX = "memo_note_import_index"
    const val MEMO_NOTE_IMPORT_FIRST = 0
    const val MEMO_DATA_IMPORT_TIPS_DIALOG_FLAG = "data_import_flag"
    const val MEMO_DATA_IMPORT_FIRST = 0
    const val MEMO_DATA_IMPORT_SUCCESS = 1
    const val MEMO_DATA_IMPORT_FAIL = 2
    const val OLDFOLDER = "K-LePenCanvas2Ent"
    const val OLDDIRPATH = "/styluspen/files/K-LePenCanvas2Ent/"
    const val MEMO_NOTIFICATION_CHANNEL_ID = "1"
    const val MEMO_NOTIFICATION_CHANNEL_NAME = "memoDataChannel"
    const val MEMO_NOTIFICATION_ID = 1
    const val MEMO_NOTE_LIST = "memoNote_List"
    const val IMAGEPATH = "images"
    const val TEXTMAX = 20000
    const val SMALL_WIDTH = 400
    var memoNoteIndex = 0
    var memoNoteArrayList: List<MemoNote> = arrayListOf()
    /**
     * Holds the single import prompt; set to null after a dismissal so the next call builds a
     * fresh one.
     */
    var notesDataImportDialog: AlertDialog? = null
    private const val CHECKUSERID = 100000
    /**
     * When false, showDataImportTipsDialog only dismisses any visible prompt.
     */
    var isNeedDataImport = true
    var isNeedQueryData = false

    fun showDataImportTipsDialog(context: Context) {
        // With nothing stored yet, the flag reads as MEMO_DATA_IMPORT_FIRST.
        val dataImportFlag = Utils.getIntFromSharedPreferences(MEMO_DATA_IMPORT_TIPS_DIALOG_FLAG, MEMO_DATA_IMPORT_FIRST)
        Logger.i("dataImportFlag $dataImportFlag")
        if (isStyluspenExists(context) && dataImportFlag != MEMO_DATA_IMPORT_SUCCESS && isNeedDataImport && isPrimaryUser(
                context
            ) && ScreenUtils.isPad(context)
        ) {
            // A stored flag other than FIRST or SUCCESS, such as FAIL, skips the prompt and
            // navigates at once, so a later attempt runs without asking again.
            if (dataImportFlag == MEMO_DATA_IMPORT_FIRST) {
                initDataImportTipsDialog(context)
            } else {
                ARouter.getInstance().build("/main/memo").navigation()

            }
        } else {
            // If any condition fails, a prompt that is still visible is closed.
            dismissTipsDialog()
        }
    }

    fun isPrimaryUser(context: Context): Boolean {
        return try {
            // Integer division against CHECKUSERID: uid 10123 gives 0, so true; uid 1010123 gives
            // 10, so false.
            context.packageManager.getApplicationInfo(context.packageName, 0).uid / CHECKUSERID == 0
        } catch (e: PackageManager.NameNotFoundException) {
            // The lookup is for the app's own package; a failure is rethrown unchecked rather than
            // returned as false.
            throw RuntimeException(e)
        }
    }

    fun isStyluspenExists(context: Context): Boolean {
        // Looks for a "styluspen" entry directly under this app's data directory.
        val OLD_DIR = context.dataDir.toString() + File.separator + OLD_NOTE_NAME
        val file = File(OLD_DIR)
        if (file.exists()) {
            return true
        } else {
            return false
        }

    }


    fun dismissTipsDialog() {
        // A dialog that exists but is not showing stays in the field; initDataImportTipsDialog
        // then replaces it through its isShowing check.
        if (notesDataImportDialog != null && notesDataImportDialog?.isShowing == true) {
            notesDataImportDialog?.dismiss()
            notesDataImportDialog = null
        }
    }

    fun initDataImportTipsDialog(context: Context) {
        // A dialog left over from a destroyed screen is dropped so the prompt can be shown again.
        if (notesDataImportDialog?.let { isDialogScreenGone(it) } == true) {
            notesDataImportDialog = null
        }
        // A prompt that is already visible is kept as is, so repeated calls never stack dialogs.
        if (notesDataImportDialog == null || notesDataImportDialog?.isShowing == false) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_notes_data_import_tips, null)
            notesDataImportDialog = AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
                .create()
            notesDataImportDialog?.show()
            val window = notesDataImportDialog?.getWindow()
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // A layout without the button leaves the prompt with no way to start the import.
            val startBtn = view.findViewById<Button>(R.id.dialog_data_import_button)
            startBtn?.setOnClickListener(
                View.OnClickListener {
                    ToastUtils.showToast(context, R.string.memo_data_importing)
                    // Dismissing before navigating clears the shared field, so the next screen can
                    // show a new prompt.
                    dismissTipsDialog()
                    ARouter.getInstance().build("/main/memo").navigation()
                })
            val lp = window?.getAttributes()
            // Fixed width in pixels; the height follows the content.
            lp?.width = 996
            lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.setAttributes(lp)
        }
    }


    /**
     * Rewrites the image at [path] with a downscaled JPEG when the sampled bitmap
     * is narrower than the original.
     */
    fun compressImage(context: Context?, path: String) {
        val imageFile = File(path.trim())
        val uri = UriUtils.getUriFromPath(context, path)
        Logger.i("compressImage uri: $uri  path: $path  imageFile: $imageFile")
        // The width limit from ImageUtils bounds the sampled decode below.
        val MaxWidth: Int = ImageUtils.getImageSpanMaxWidth(context, uri)
        var newBitmap: Bitmap? = null
        // A FileNotFoundException leaves newBitmap null, which skips the rewrite.
        try {
            newBitmap = ImageUtils.decodeSampledBitmapFromUri(context, uri, MaxWidth, true)
        } catch (e: FileNotFoundException) {
            Logger.e("compressImage FileNotFoundException e = " + e.message)
        }
        val baos = ByteArrayOutputStream()
        var originBitmap: Bitmap? = null
        originBitmap = BitmapFactory.decodeFile(imageFile.path)
        Logger.i("compressImage newBitmap.bytecount = " + newBitmap?.byteCount + "  originBitmap.bytecount = " + originBitmap?.byteCount + " ")
        if (originBitmap != null && newBitmap != null) {
            // The file is rewritten only when sampling actually shrank the image: an original 3000
            // px wide sampled to 1500 px is written back, while equal widths leave the file
            // untouched.
            if (newBitmap!!.width < originBitmap.width) {
                try {
                    // The output is always JPEG at quality 100, and it replaces the original
                    // file's content.
                    newBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    val isSuccess =
                        FileHelper.writeFileFromIS(imageFile, ByteArrayInputStream(baos.toByteArray()), false)
                    Logger.i("compressImage SaveBigPicturePath success = $isSuccess imageFile : $imageFile")
                } catch (e: Exception) {
                    Logger.e("compressImage SaveBigPicturePath e = " + e.message)
                }
            }
        }
        // Both bitmaps are recycled on every path, including when nothing was written.
        newBitmap?.recycle()
        originBitmap?.recycle()
    }

    fun getImportDialog(): AlertDialog? {
        return notesDataImportDialog;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; a context with no Activity behind
     * it yields false.
     */
    private fun isDialogScreenGone(dialog: AlertDialog): Boolean {
        var ctx: Context? = dialog.context
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext
        }
        return ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)
    }
}
