package com.lenovo.lasf.speech.log;

/**
 * The log of one web decoder session.
 */
public class ThinkitWebDecoderLog extends DecoderLog {
}
