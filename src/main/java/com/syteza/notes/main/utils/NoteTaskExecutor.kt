/*
 * Implements the androidx TaskExecutor contract with one main-thread Handler created on first use.
 * That Handler carries plain, delayed and front-of-queue posts, callback removals and idle
 * handlers on the main looper, while disk work is passed to ArchTaskExecutor.
 */
package com.syteza.notes.main.utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

object NoteTaskExecutor : TaskExecutor() {

    /**
     * Asynchronous messages are not held back by synchronization barriers in the main queue, so
     * posts here can run while a barrier blocks ordinary messages.
     */
    private val mMainHandler by lazy {
        createAsync(Looper.getMainLooper())
    }


    private val sIOThreadExecutor = Executor { command ->
        ArchTaskExecutor.getInstance().executeOnDiskIO(command)
    }

    @Deprecated("有问题 ，使用CoroutinesHelper")
    override fun executeOnDiskIO(runnable: Runnable) {
        sIOThreadExecutor.execute(runnable)
    }

    override fun postToMainThread(runnable: Runnable) {
        mMainHandler.post(runnable)
    }

    fun postAtFrontOfQueue(runnable: Runnable) {
        mMainHandler.postAtFrontOfQueue(runnable)
    }

    override fun isMainThread(): Boolean {
        return Looper.getMainLooper().thread === Thread.currentThread()
    }

    fun removeCallbacks(runnable: Runnable) {
        mMainHandler.removeCallbacks(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mMainHandler.postDelayed(runnable, delayMillis)
    }

    /**
     * 创建异步Handler，消息优先队列
     */
    internal fun createAsync(looper: Looper): Handler {
        // API 28 has a public factory. Older releases reach the hidden (Looper, Callback, boolean
        // async) constructor by reflection, and any of the caught failures falls back to an
        // ordinary synchronous Handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                val constructor: Constructor<Handler> =
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                return constructor.newInstance(looper, null, true);
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: InvocationTargetException) {
            }
        }
        return Handler(looper);
    }

    /**
     * 借助UI 消息队列 运行其他任务 ，比如 Thread
     */
    fun postWhenQueueIdle(handler: MessageQueue.IdleHandler) {
        val queue = mMainHandler.looper.queue
        queue.addIdleHandler(handler)
    }

    fun getIdleHandler(doSomething: Runnable): MessageQueue.IdleHandler {
        // Returning false tells the queue to drop this handler after one run, so doSomething runs
        // once, the next time the main queue goes idle.
        return MessageQueue.IdleHandler {
            doSomething.run()
            return@IdleHandler false
        }
    }

    /**
     * Lets a caller cancel an idle handler that has not run yet; it must be the same instance that
     * was passed to postWhenQueueIdle.
     */
    fun removeIdleHandler(handler: MessageQueue.IdleHandler) {
        val queue = mMainHandler.looper.queue
        queue.removeIdleHandler(handler)
    }

}
