/*
 * Produces fake batches of random integers for a listener of type List<Int>. The constructor seeds
 * a 60-element queue with values below 30. Each begin call clears the queue and refills it with 60
 * values bounded by a cap derived from the input. It then hands the listener a copy. close does
 * nothing.
 */
package com.syteza.notes.main.ui.edit.voice.line.data

import java.util.LinkedList
import java.util.Random

class SourceMock : Source<Int> {

    private val random: Random
    private val queue = LinkedList<Int>()
    private var listener: ((data: List<Int>) -> Unit)? = null

    init {
        random = Random()
        if (queue.isEmpty()) {
            for (i in 0 until LIMIT) {
                queue.add(random.nextInt(30))
            }
        }
    }

    override fun begin(data: Int) {
        val offset = data - 30
        // The cap is always positive, so nextInt never rejects it. For example, data 70 gives
        // offset 40 and a cap of 84, data 50 gives offset 20 and a cap of 55, and data 35 gives
        // offset 5 and a cap of 15.
        var max = if (offset > 30) {
            (data!! * 1.2).toInt()
        } else if (offset < 10) {
            15
        } else {
            (data!! * 1.1).toInt()
        }
        // Clearing a full queue keeps the batch at exactly LIMIT values, so the size check below
        // passes.
        if (queue.size >= LIMIT) {
            queue.clear()
        }
        for (i in 0 until LIMIT) {
            queue.add(random.nextInt(max))
        }
        if (queue.size == LIMIT) {
            listener?.invoke(queue.toList())
        }
    }

    override fun setOnDataFeedListener(listener: (data: List<Int>) -> Unit) {
        this.listener = listener
    }

    override fun close() {
        // doing nothing
    }

    companion object {
        private const val LIMIT = 60
    }


}
