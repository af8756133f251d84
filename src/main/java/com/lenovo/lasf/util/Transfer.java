package com.lenovo.lasf.util;

import java.util.Map;

/**
 * Hands the contacts of the latest recognition result from the decoder to whoever reads them.
 */
public class Transfer {

    public static Map<String, String> MAP;
}
