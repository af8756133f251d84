/*
 * Abstract contract for building an SmsEntity from a message's timestamp, thread, body and thread
 * id.
 */
package com.valvario;

import com.calrorix.android.data.SmsEntity;

public abstract class SmsEntityParser {
    public abstract SmsEntity parser(long datetime, String thread, String body, long threadId);
}
