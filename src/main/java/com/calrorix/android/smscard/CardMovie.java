/*
 * Cinema card that looks labels up in array order, so an earlier label wins and "地址" is only a
 * fallback.
 */
package com.calrorix.android.smscard;

/**
 * Cinema ticket card.
 */
public class CardMovie extends CardBase {
    public static final String[] KEY_CINEMA = {"影院", "影城", "电影院"};
    public static final String[] KEY_CINEMA_ADDRESS = {"影院地址", "影城地址", "地址"};

    public DataEntry getCinema() {
        return find(KEY_CINEMA);
    }

    public DataEntry getCinemaAddrss() {
        return find(KEY_CINEMA_ADDRESS);
    }
}
