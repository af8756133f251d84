/*
 * Runs Runnables and suspend blocks on a shared scope that defaults to the main dispatcher, either
 * on the main thread, on the IO dispatcher, or in a LifecycleOwner's own scope. For the lifecycle
 * variant, the object registers itself as an observer once per owner, tracked in the set. On
 * ON_DESTROY it cancels that owner's scope and removes the owner from the set.
 */
package com.syteza.notes.main.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.syteza.notes.utils.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object CoroutinesHelper : LifecycleEventObserver {
     //避免重复添加观察者
    private val set = mutableSetOf<LifecycleOwner>()

    fun launch(runnable: Runnable): Job {
        return mainScope.launch {
            runnable.run()
        }
    }

    private val mainScope = CoroutineScope(Job() + Dispatchers.Main)

    fun launchUIThread(runnable: Runnable): Job {
        return mainScope.launch(Dispatchers.Main) {
            runnable.run()
        }
    }

    fun launchIOThread(runnable: Runnable): Job {
        return mainScope.launch(Dispatchers.IO) {
            runnable.run()
        }
    }

    fun launch(source: LifecycleOwner, runnable: Runnable) {
        // add returns false for an owner already in the set, so the observer is attached only once
        // per owner.
        if (set.add(source)) {
            source.lifecycle.addObserver(this)
        }
        source.lifecycleScope.launch {
            runnable.run()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycleScope.cancel()
            set.remove(source)
        }
    }

    /**
     * Uncaught failures are logged and passed to onError; onComplete runs in the finally block, so
     * it fires on success, failure and cancellation.
     */
    fun launchIOThread(block: suspend CoroutineScope.() -> Unit,
                            onError: (Throwable) -> Unit = { _ -> },
                            onComplete: () -> Unit = {}): Job {
        val handler = CoroutineExceptionHandler { _, throwable ->
            run {
                Logger.e("io error " + throwable.message)
                onError.invoke(throwable)
            }
        }
        return mainScope.launch(Dispatchers.IO + handler) {
            try {
                block()
            } finally {
                onComplete.invoke()
            }
        }
    }
}
