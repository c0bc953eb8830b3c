/*
 * A HandlerThread that runs posted Runnables on its own looper through a handler created on first
 * use. The thread must be started before post is first called, because creating the handler reads
 * looper, which is null until the thread has started.
 */
package com.normetor.ottfs.offline.downloader

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

internal class HandlerLooperThread constructor(tag: String?) : HandlerThread(tag) {
    /**
     * Made on first use; getLooper() waits until the started thread has its looper.
     */
    private val handler: MessageHandler by lazy { MessageHandler(looper) }
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun onLooperPrepared() {
        super.onLooperPrepared()
    }

    private class MessageHandler constructor(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val obj = msg.obj
            // Messages whose obj is not a Runnable are ignored after the base handling.
            if (obj !is Runnable) {
                return
            }
            obj.run()
        }
    }
}
