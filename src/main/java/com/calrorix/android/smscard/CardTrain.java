/*
 * Empty subclass of CardBase, extended by the Chinese train card.
 */
package com.calrorix.android.smscard;

public class CardTrain extends CardBase {
}
