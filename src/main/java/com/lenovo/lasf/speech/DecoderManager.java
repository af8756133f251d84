package com.lenovo.lasf.speech;

/**
 * Drives the decoders a session uses as one decoder.
 */
public interface DecoderManager extends Decoder {

    boolean isOpened();
}
