package com.lenovo.lasf.inter;

/**
 * Receives a chunked response body: each chunk, an interrupted read, and the end of the chunks.
 */
public interface ChunkDataCallBack {
    void onPartResult(byte[] bytes);

    void processInterrupt();

    void endOfChunk();
}
