package callback;

public interface ResendCodeCallback {
    /** running is false when the countdown has ended and a new code may be asked for */
    void onCountdownChanged(boolean running);
}
