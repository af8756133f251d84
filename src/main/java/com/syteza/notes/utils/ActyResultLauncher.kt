/*
 * Wraps a StartActivityForResult launcher that is registered in the constructor, so it must be
 * created while the caller can still register. Each launch stores the callback that the next
 * result is passed to.
 */
package com.syteza.notes.utils

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

class ActyResultLauncher(caller: ActivityResultCaller) {
    private val launcher = caller
        .registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            callback.onActivityResult(activityResult)
        }

    private lateinit var callback: ActivityResultCallback<ActivityResult>

    fun launch(intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
        this.callback = callback
        launcher.launch(intent)
    }
}
