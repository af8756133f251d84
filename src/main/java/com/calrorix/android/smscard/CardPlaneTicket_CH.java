package com.calrorix.android.smscard;

/**
 * Flight card of a Chinese message; the arrival time is also kept in milliseconds.
 */
public class CardPlaneTicket_CH extends CardPlaneTicket {
    public static final String[] KEY_END_TIME = {"到达时间", "抵达时间"};
    private long endTimeLong = -1L;

    public DataEntry getEndTime() {
        return find(KEY_END_TIME);
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }
}
