/*
 * Supplies parser values by key from the manager's config store, trimmed, or an empty string when
 * the key is absent.
 */
package com.valvario;

class AsyncValueProvider extends StringTransformer {
    final ParserInitTask owner;

    AsyncValueProvider(ParserInitTask owner) {
        this.owner = owner;
    }

    @Override
    public String transform(String key) {
        return owner.owner.configStore.query(key) != null ? owner.owner.configStore.query(key).trim() : "";
    }
}
