/*
 * Lazily creates one shared configuration object and supplies the three resource names that the
 * AbstractCardParser base class reads: two index names and one regex database name.
 */
package com.valvario;

public class CardSmsPatchConfig extends AbstractCardParser {

    private static volatile CardSmsPatchConfig instance;

    private CardSmsPatchConfig() {
    }


    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the inner null check keeps racing threads from creating a second instance.
     */
    public static CardSmsPatchConfig createEngine() {
        if (null == instance) {
            synchronized (BubbleSmsPatchConfig.class) {
                if (null == instance) {
                    instance = new CardSmsPatchConfig();
                }
            }
        }

        return instance;
    }

    @Override
    protected String getPrimaryName() {
        return "sms_card_patch_ac.index";
    }

    @Override
    protected String getSecondaryName() {
        return "sms_card_patch_others.index";
    }

    @Override
    protected String getEngineName() {
        return "sms_card_patch_regex.db";
    }
}
