package com.calrorix.android.smscard;

/**
 * Train card of a Chinese message; the arrival time is also kept in milliseconds.
 */
public class CardTrain_CH extends CardTrain {
    public static final String[] KEY_ARRIVE_TIME = {"到达时间", "到站时间"};
    private long arriveTimeLong = -1L;

    public DataEntry getArriveTime() {
        return find(KEY_ARRIVE_TIME);
    }

    public long getArriveTimeLong() {
        return arriveTimeLong;
    }

    public void setArriveTimeLong(long arriveTimeLong) {
        this.arriveTimeLong = arriveTimeLong;
    }
}
