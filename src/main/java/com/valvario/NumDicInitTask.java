/*
 * Background job queued by NumDicManager.init. It runs the one-time dictionary load and, when
 * NumDicManager.DEBUG is set, logs the name of each loaded dictionary.
 */
package com.valvario;

final class NumDicInitTask implements Runnable {
    NumDicInitTask() {
    }

    @Override
    public void run() {
        NumDicManager.initOnce();
        if (NumDicManager.DEBUG) {
            StringBuilder log = new StringBuilder();
            for (String name : NumDicManager.dicMap.keySet()) {
                log.append("dic name = ").append(name).append("\n");
            }
            AppLog.debug(NumDicManager.TAG, log.toString());
        }
    }
}
