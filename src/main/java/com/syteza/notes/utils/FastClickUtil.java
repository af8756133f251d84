/*
 * Throttles repeated taps with separate time windows held in static fields. isFastClick,
 * isFastClickAddNote and isFastClickKeyboard each keep their own last-accepted time, measured on
 * SystemClock.elapsedRealtime. isCallFast shares lastClickTime with isFastClick, so one call
 * suppresses the other. isShowTestBtn counts taps spaced under a second apart on the wall clock,
 * and isInTestState reads that same count without changing it.
 */
package com.syteza.notes.utils;

import android.os.SystemClock;

import java.util.Date;

public class FastClickUtil {
    private static long lastClickTime;
    private static long lastClickTimeAddNote;
    private static long lastClickTimeKeyboard;

    /**
     * Window lengths in milliseconds for isFastClick and isFastClickAddNote; the keyboard window
     * of 1000 is written inline.
     */
    private  static final int DELAY_TIME = 400;
    private  static final int DELAY_TIME_ADD_NOTE = 1000;
    private  static final int GRAFFITI_TEST_COUNT = 20;
    /**
     * Tap streak and wall-clock time of the last tap, shared by isShowTestBtn and isInTestState.
     */
    private static int count = 1;
    private static long time = 0;

    public static boolean isFastClick() {
        // The timestamp moves only when a click is accepted. Example: a click accepted at 1000ms,
        // then one at 1300ms gives a delta of 300, which is blocked and leaves the timestamp
        // unchanged; a click at 1450ms gives 450 and is accepted.
        long deltaTime = SystemClock.elapsedRealtime() - lastClickTime;
        if (deltaTime < DELAY_TIME) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    public static boolean isFastClickAddNote() {
        long deltaTime = SystemClock.elapsedRealtime() - lastClickTimeAddNote;
        if (deltaTime < DELAY_TIME_ADD_NOTE) {
            Logger.d( "click add btn too quick");
            return true;
        }
        lastClickTimeAddNote = SystemClock.elapsedRealtime();
        return false;
    }

    public static boolean isFastClickKeyboard() {
        long deltaTime = SystemClock.elapsedRealtime() - lastClickTimeKeyboard;
        if (deltaTime < 1000) {
            Logger.d( "click Keyboard too quick");
            return true;
        }
        lastClickTimeKeyboard = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * 功能简述:非法的快速连续点击过滤
     */
    public static boolean isCallFast(int delayTime) {
        // Same rule as isFastClick with a caller-chosen window, and it updates the same
        // lastClickTime.
        long deltaTime = SystemClock.elapsedRealtime() - lastClickTime;
        if (deltaTime < delayTime) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Counts taps less than a second apart; true once the count reaches GRAFFITI_TEST_COUNT.
     */
    public static boolean isShowTestBtn() {
        long curr = (new Date()).getTime();
        if (curr - time < 1000) {
            count++;
        } else {
            count = 1;
        }
        time = curr;

        // The count keeps growing past the threshold, so every further quick tap also returns
        // true. A tap one second or more after the previous tap resets the count to 1.
        if (count >= GRAFFITI_TEST_COUNT) {
            return true;
        }

        return false;
    }
    /**
     * Stays true after a streak reaches GRAFFITI_TEST_COUNT until a slow tap in isShowTestBtn
     * resets the count.
     */
    public static boolean isInTestState() {
      if(count>= GRAFFITI_TEST_COUNT){
          return true;
      }
        return false;
    }
}
