/*
 * Finds street addresses in a message body with BubbleUtils' regex and turns each one into a
 * bubble carrying a single map navigation action. The provider is served through one lazily
 * created instance per process.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.sdk.bubble.BubbleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers each street address written in a message as a map navigation bubble (action 10).
 */
public class AddressBubbleProvider implements BubbleProvider {
    private static volatile AddressBubbleProvider instance;
    private final Context context;

    private AddressBubbleProvider(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The context passed
     * on that first call is the one kept, and later contexts are ignored.
     */
    public static AddressBubbleProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AddressBubbleProvider.class) {
                if (instance == null) {
                    instance = new AddressBubbleProvider(context);
                }
            }
        }
        return instance;
    }

    @Override
    public List<BubbleEntity> parseBubbles(String body, String number) {
        List<BubbleEntity> result = new ArrayList<>();
        int from = 0;
        for (String address : BubbleUtils.getAddressFromSmsBodyRegex(body)) {
            // Each search starts from the end of the previous address, so a repeated address text
            // takes its next occurrence: the same street written twice gets two different indexes.
            int index = body.indexOf(address, from);
            from = index + address.length();
            BubbleEntity bubble = new BubbleEntity();
            bubble.setId("-9");
            bubble.setMatchedWords(address);
            bubble.setIndex(index);
            bubble.setShowType(2);
            CommonAction action = new CommonAction(bubble);
            action.action = 10;
            action.buttonText = "地图导航";
            action.address = address;
            action.businessType = 1;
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
