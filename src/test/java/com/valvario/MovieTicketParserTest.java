/*
 * Checks that onBeforeParse leaves a ticket message unchanged when a comma stands between two
 * parenthesised parts, so that comma still separates fields.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieTicketParserTest {

    @Test
    public void commaBetweenTwoParenthesizedPartsStaysASeparator() {
        MovieTicketParser parser = new MovieTicketParser("film");
        parser.text = "您购买的流浪地球(3D),万达影城(中山路店)明天19:30开场,取票码123456";
        parser.onBeforeParse();
        assertEquals("您购买的流浪地球(3D),万达影城(中山路店)明天19:30开场,取票码123456", parser.text);
    }
}
