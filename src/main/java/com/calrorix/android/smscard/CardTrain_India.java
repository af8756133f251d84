/*
 * Extends CardBase directly rather than CardTrain, and adds nothing to it.
 */
package com.calrorix.android.smscard;

public class CardTrain_India extends CardBase {
}
