package support;

public interface VerificationViewListener {
    /** complete is true once all digits of the code are in */
    void onCaptchaEntered(String code, boolean complete);
}
