/*
 * Keeps the most recent audio samples in a fixed-size ring, so a producer can write batches and a
 * consumer can drain them in arrival order.
 */
package com.lenovo.speech.util;

/**
 * Ring buffer of shorts, written at writeIndex and read from readIndex. When it is full,
 * new writes overwrite the oldest samples.
 */
public class CircularBufferShort {

    public int writeIndex = 0;
    public int readIndex = 0;

    public short buffer[] = null;

    /**
     * Number of unread samples, always kept between 0 and maxSize.
     */
    private int curSize = 0;
    private int maxSize;

    /**
     * size must be positive; with 0, the modulo in writeShort throws ArithmeticException.
     */
    public CircularBufferShort(int size){
        maxSize = size;
        buffer = new short[size];
        writeIndex = 0;
        readIndex = 0;
    }

    public void reset() {
        curSize = 0;
        writeIndex = 0;
        readIndex = 0;
    }

    /**
     * Returns min(count, maxSize). For example, with maxSize 4 and count 6, the first two samples
     * are overwritten by the last two and 4 is returned.
     */
    public int writeShort(short[] data, int count) {
        // 令writeIndex指向readIndex，那么缓存要满了
        for (int i = 0; i < count; ++i) {
            buffer[writeIndex] = data[i];
            writeIndex = (writeIndex+1) % maxSize;
            curSize++;
            if (curSize > maxSize) {
                curSize = maxSize;
            }
        }
        // When the ring is full, the oldest surviving sample sits at writeIndex, so readIndex
        // moves there and skips the overwritten ones.
        if (curSize == maxSize) {
            // full
            readIndex = writeIndex;
        }

        if (count > maxSize) {
            // 只能写maxSize的数据
            return maxSize;
        }
        else {
            return count;
        }
    }

    /**
     * Copies up to count samples and stops early once the ring is empty; returns the number
     * copied, which is 0 when nothing was buffered.
     */
    public int readShort(short[] result, int count) {
        int re = 0;
        for (int i = 0; i < count; ++i) {
            if (curSize == 0) {
                // 没有更多数据了
                break;
            }
            result[i] = buffer[readIndex];
            readIndex = (readIndex+1) % maxSize;
            curSize--;
            if (curSize < 0) {
                curSize = 0;
            }
            re++;
        }
        return re;
    }

}
