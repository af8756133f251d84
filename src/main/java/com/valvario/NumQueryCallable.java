/*
 * Callable wrapper that runs NumDicManager.queryFromDics for one number, so queryNum can pass a
 * query through the executor before initialization finishes.
 */
package com.valvario;

import java.util.concurrent.Callable;

final class NumQueryCallable implements Callable {
    final String num;

    NumQueryCallable(String num) {
        this.num = num;
    }

    @Override
    public Object call() {
        return queryNum();
    }

    public String queryNum() {
        return NumDicManager.queryFromDics(this.num);
    }
}
