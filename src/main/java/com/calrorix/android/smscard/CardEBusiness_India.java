/*
 * Empty subclass, so its cards behave exactly as a CardBase.
 */
package com.calrorix.android.smscard;

public class CardEBusiness_India extends CardBase {
}
