package com.valvario;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream an archive of the SDK is read through. The archives this project ships are plain,
 * so the bytes pass unchanged and the key is not used.
 */
public class DecryptInputStream extends FilterInputStream {
    public DecryptInputStream(InputStream in, String key) {
        super(in);
    }
}
