/*
 * Checks refineMap with an empty RuleGroup: the type entry whose value ends in a comma is dropped,
 * and the amount entry loses its trailing comma.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class TransactionParserTest {

    @Test
    public void droppedTypeEndingInCommaStaysDroppedAndLaterEntriesAreRefined() {
        // A LinkedHashMap keeps insertion order, so toString gives one fixed string to compare.
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("交易类型", "消费一笔,");
        fields.put("交易金额", "100.00元,");
        LinkedHashMap<String, String> refined = new TransactionParser(new RuleGroup()).refineMap(fields, "");
        assertEquals("{交易金额=100.00元}", refined.toString());
    }
}
