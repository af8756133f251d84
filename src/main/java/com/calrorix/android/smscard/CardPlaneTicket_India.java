/*
 * Extends CardBase directly rather than CardPlaneTicket, and adds nothing to it.
 */
package com.calrorix.android.smscard;

public class CardPlaneTicket_India extends CardBase {
}
