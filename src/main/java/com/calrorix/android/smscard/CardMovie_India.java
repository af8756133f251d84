/*
 * Empty subclass: it inherits every CardBase behaviour and adds none.
 */
package com.calrorix.android.smscard;

public class CardMovie_India extends CardBase {
}
