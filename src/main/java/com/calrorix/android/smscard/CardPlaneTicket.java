/*
 * Empty subclass of CardBase, extended by the Chinese flight card.
 */
package com.calrorix.android.smscard;

public class CardPlaneTicket extends CardBase {
}
