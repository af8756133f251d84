/*
 * Turns codes found by an OtpSmsPatterns matcher into copy-code bubbles. parseBubbles runs match
 * on the raw text and builds one BubbleEntity with a VerificationCodeAction for each non-empty
 * value, returning an empty list when nothing matches. One instance is shared through getInstance.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.VerificationCodeAction;

import java.util.ArrayList;
import java.util.List;

public class VerificationCodeBubbleProvider implements BubbleProvider {

    /**
     * Shared by all callers of the single instance.
     */
    OtpSmsPatterns matcher = new OtpSmsPatterns();
    
    private static volatile VerificationCodeBubbleProvider instance;
    
    private VerificationCodeBubbleProvider(){}
    
    public static VerificationCodeBubbleProvider getInstance(){
        if(instance==null){
            synchronized (VerificationCodeBubbleProvider.class){
                if(instance==null){
                    instance = new VerificationCodeBubbleProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public List<BubbleEntity> parseBubbles(String smsContent, String country) {
        List<BubbleEntity> result = new ArrayList<>();
        
        ExtractResult extractResult = matcher.match(smsContent);
        
        if(extractResult != null) {
            List<String> resultVals = extractResult.getResultValues();
            for (String res : resultVals) {
                if(TextUtils.isEmpty(res)) {
                    continue;
                }

                BubbleEntity bubble = new BubbleEntity();
                bubble.setId("-1");
                // Position of the value's first occurrence in the original text, or -1 if the
                // value does not appear there verbatim.
                bubble.setIndex(smsContent.indexOf(res));
                bubble.setMatchedWords(res);
                // Whitespace is removed only from the copied code, so "123 456" is kept as the
                // matched words but clipped as "123456".
                String code = res.replaceAll("\\s", "");
                VerificationCodeAction  action =  new VerificationCodeAction(bubble);
                action.buttonText = "Copy code";
                action.setVerificationCode(code);
                action.setVerificationCodeName("Code");
                action.setVerificationCodeCountry(1);
                action.clip = code;
                bubble.addAction(action);
                result.add(bubble);
            }
        }

        return result;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
