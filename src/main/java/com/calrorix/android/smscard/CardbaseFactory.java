package com.calrorix.android.smscard;

/**
 * Makes the card class for a formatted type code: its first two hex digits name the kind
 * (06 train, 07 flight, 0A express), anything else is a plain card.
 */
public class CardbaseFactory {
    public static CardBase creator(String code) {
        String kind = code != null && code.length() >= 2 ? code.substring(0, 2) : "";
        switch (kind) {
            case "06":
                return new CardTrain_CH();
            case "07":
                return new CardPlaneTicket_CH();
            case "0A":
                return new CardExpress();
            default:
                return new CardBase();
        }
    }
}
