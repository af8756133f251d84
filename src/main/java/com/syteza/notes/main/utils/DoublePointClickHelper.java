/*
 * Recognises two-finger taps from raw touch events: a second two-finger tap close in time and
 * place counts as a double click, while a lone short tap is reported as a single click after the
 * double-tap timeout passes. onTouchEvent stores the previous tap's time and first-pointer
 * position in fields, and isDoubleClickConfirm compares against them and then overwrites them. The
 * single click is delivered through a main-looper Handler message, which the next two-finger down
 * cancels. One shared instance holds this state, so all callers share a single listener and tap
 * history.
 */
package com.syteza.notes.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DoublePointClickHelper {

    /**
     * Flags set at the second finger's down and read at its up to decide which callback fires.
     */
    private boolean doubleClickConfirm;
    private int doubleTapSlop;
    private int singleTapSlop;
    private long doubleTapTime;
    private long preEventTime;

    private float downX;
    private float downY;

    private boolean singleClickConfirm;

    private static final int TWO_FINGER=2;
    private DoublePointClickListener doublePointClickListener;

    private static final int MSG_SINGLE_TAP=1;

    /**
     * Runs on the main looper, so onSingleClick is always called on the UI thread.
     */
    private Handler  handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_SINGLE_TAP){
                if(doublePointClickListener!=null){
                    doublePointClickListener.onSingleClick();
                }
            }
        }
    };

    private DoublePointClickHelper() {
        // Slops are read once here; ApplicationContext.context must be set before the first
        // getInstance call.
        doubleTapSlop = ViewConfiguration.get(ApplicationContext.context).getScaledDoubleTapSlop();
        singleTapSlop = ViewConfiguration.get(ApplicationContext.context).getScaledTouchSlop();
    }


    /**
     * The holder class creates the instance lazily on first call, and JVM class initialisation
     * makes that creation happen once.
     */
    public static DoublePointClickHelper getInstance() {
        return DoublePointClickHelper.InstanceHolder.INSTANCE;
    }

    public boolean onTouchEvent(MotionEvent event){
        // Only events with exactly two pointers are handled: POINTER_DOWN here means the second
        // finger landed, POINTER_UP means one of the two lifted.
        if(event.getPointerCount()==TWO_FINGER){
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_POINTER_DOWN:
                    doubleTapTime=event.getEventTime();
                    // A new two-finger down withdraws any pending single click, so the earlier tap
                    // becomes the first half of a double instead.
                    if(handler.hasMessages(MSG_SINGLE_TAP)){
                        handler.removeMessages(MSG_SINGLE_TAP);
                    }
                    doubleClickConfirm=isDoubleClickConfirm(event);
                    singleClickConfirm=!doubleClickConfirm;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Holding the two fingers longer than the long-press timeout cancels both
                    // outcomes.
                    if(event.getEventTime()-doubleTapTime>ViewConfiguration.getLongPressTimeout()){
                        doubleClickConfirm=false;
                        singleClickConfirm=false;
                    }
                    if(doubleClickConfirm){
                        if(doublePointClickListener!=null){
                            if(!doublePointClickListener.onDoubleClick()){
                                return false;
                            }
                        }
                    }
                    if(!doubleClickConfirm&&singleClickConfirm){
                        int dx = (int) (event.getX() - downX);
                        int dy = (int) (event.getY() - downY);
                        // getX/getY read pointer index 0, so the first finger must stay within
                        // touch slop of where it was at the down event.
                        if (dx * dx + dy * dy < singleTapSlop * singleTapSlop) {
                            // The delay leaves room for a second tap to cancel this message and be
                            // counted as a double click.
                            handler.sendEmptyMessageDelayed(MSG_SINGLE_TAP,ViewConfiguration.getDoubleTapTimeout());
                        }
                    }
                    break;
            }
        }

        // Always returns false, so the caller's own touch handling still runs.
        return false;
    }
    private boolean isDoubleClickConfirm(MotionEvent e) {
        boolean confirm;
        // Example: with a 300 ms double-tap timeout, taps 200 ms apart and 10 px apart within slop
        // confirm; a delta of 0 or less never does.
        long deltaTime = e.getEventTime() - preEventTime;
        if (deltaTime < ViewConfiguration.getDoubleTapTimeout()&& deltaTime > 0) {
            int dx = (int) (e.getX() - downX);
            int dy = (int) (e.getY() - downY);
            confirm = (dx * dx + dy * dy < doubleTapSlop * doubleTapSlop);
        } else {
            confirm = false;
        }
        // Updated on every call, confirmed or not, so each tap is compared only with the one just
        // before it.
        preEventTime = e.getEventTime();
        downX = e.getX();
        downY = e.getY();
        return confirm;
    }


    /**
     * Replaces any previous listener on the shared instance; null silences both callbacks.
     */
    public void setDoublePointClickListener(DoublePointClickListener doublePointClickListener) {
        this.doublePointClickListener = doublePointClickListener;
    }

    static class InstanceHolder {
        private static final DoublePointClickHelper INSTANCE = new DoublePointClickHelper();
    }

    public interface DoublePointClickListener{
        boolean onDoubleClick();

        void onSingleClick();
    }
}
