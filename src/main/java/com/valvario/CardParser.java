/*
 * Contract for turning a sender and SMS text into a card, or null.
 */
package com.valvario;

import com.calrorix.android.smscard.CardBase;

public interface CardParser {
    CardBase parseCard(String phoneNumber, String content);
}
