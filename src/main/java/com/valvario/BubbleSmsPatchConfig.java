/*
 * Lazily creates one shared configuration object and supplies the three resource names that the
 * BubbleEntityParser base class reads: two index names and one regex database name.
 */
package com.valvario;

public class BubbleSmsPatchConfig extends BubbleEntityParser {

    private static volatile BubbleSmsPatchConfig instance;

    private BubbleSmsPatchConfig() {
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * published, and the second null check stops two racing threads from each building one.
     */
    public static BubbleSmsPatchConfig createEngine() {
        if (null == instance) {
            synchronized (BubbleSmsPatchConfig.class) {
                if (null == instance) {
                    instance = new BubbleSmsPatchConfig();
                }
            }
        }

        return instance;
    }

    @Override
    protected String getPrimaryName() {
        return "sms_bubble_patch_ac.index";
    }

    @Override
    protected String getSecondaryName() {
        return "sms_bubble_patch_others.index";
    }

    @Override
    protected String getEngineName() {
        return "sms_bubble_patch_regex.db";
    }
}
