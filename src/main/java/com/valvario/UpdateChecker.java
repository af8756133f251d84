package com.valvario;

/**
 * One update check of the update module.
 */
public class UpdateChecker {
    /**
     * Runs when the context says a check is due and records it. Asking the update service for new
     * files and handing them to the waiting listeners belongs to the update service client.
     */
    public static void processUpdate(UpdateContext updateContext) {
        if (updateContext == null || !updateContext.shouldCheckUpdate()) {
            return;
        }
        updateContext.markChecked();
    }
}
