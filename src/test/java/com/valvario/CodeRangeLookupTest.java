/*
 * Checks that lookupPlatformCode returns 1023 for a serial in which letters follow a known prefix.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeRangeLookupTest {

    @Test
    public void aSerialWithLettersAfterAKnownPrefixGetsTheDefaultCode() {
        assertEquals(1023, CodeRangeLookup.lookupPlatformCode("ABC370X9A3"));
    }
}
