package com.calrorix.android.smscard;

public class CardMovie extends CardBase {
}
