/*
 * Finds the first match of one pattern with two alternatives: a keyword followed by the code, or a
 * digits-only code followed by 是/为 and a keyword. At most one bubble comes back, with its action
 * copying the code. The provider is a lazily created singleton that needs no loading.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.VerificationCodeAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the verification code of a Chinese message (验证码, 校验码, 动态码 ...) and offers it as a
 * copy-code bubble.
 */
public class VerificationBubbleProvider implements BubbleProvider {
    /**
     * The lookahead and lookbehind reject a code inside a longer alphanumeric run instead of
     * cutting it. For example, "您的验证码为：123456，" matches the first alternative with group 1
     * "123456".
     */
    private static final Pattern CODE = Pattern.compile(
            "(?:验证码|校验码|确认码|动态码|动态密码|激活码|取件码)\\s*(?:是|为)?\\s*[:：]?\\s*[\"“【\\[]?([A-Za-z0-9]{4,8})(?![A-Za-z0-9])"
                    + "|(?<![A-Za-z0-9])([0-9]{4,8})[\"”】\\]]?\\s*(?:是|为)(?:您的|你的)?(?:本次)?(?:验证码|校验码|动态码|动态密码)");
    /**
     * The volatile field makes the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile VerificationBubbleProvider instance;

    private VerificationBubbleProvider() {
    }

    public static VerificationBubbleProvider getInstance() {
        if (instance == null) {
            synchronized (VerificationBubbleProvider.class) {
                if (instance == null) {
                    instance = new VerificationBubbleProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public List<BubbleEntity> parseBubbles(String body, String number) {
        List<BubbleEntity> result = new ArrayList<>();
        if (body == null) {
            return result;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            // Exactly one of the two groups holds text in a match, so when group 1 is null the
            // code is in group 2.
            int group = matcher.group(1) != null ? 1 : 2;
            String code = matcher.group(group);
            BubbleEntity bubble = new BubbleEntity();
            bubble.setId("-1");
            // The index is where the code starts, not where the keyword starts.
            bubble.setIndex(matcher.start(group));
            bubble.setMatchedWords(code);
            VerificationCodeAction action = new VerificationCodeAction(bubble);
            action.buttonText = "复制验证码";
            action.setVerificationCode(code);
            action.setVerificationCodeName("验证码");
            action.setVerificationCodeCountry(0);
            action.clip = code;
            bubble.addAction(action);
            result.add(bubble);
        }
        return result;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
