/*
 * Shared base for bubble parsers. Its value lookups over a card's key/value data treat a null
 * card, missing data or an empty value alike as null. Its default buildBubbles is meant for
 * subclasses to override.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.smscard.CardBase;

import java.util.List;
import java.util.Map;

abstract class CardParserBase {
    /**
     *  根据键名 获取键值对中的值
     * @param card - 卡片实体
     * @param key - 键名
     * @return - 键值对中的值
     */
    protected String getCardValue(CardBase card, String key) {
        if (card == null)
            return null;
        Map<String, String> data = card.getAllData();
        String value = null;
        if (data != null && data.size() > 0 && data.containsKey(key)) {
            value = data.get(key);
        }
        // Empty strings become null, so getFirstValue skips them.
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * 根据键名(集) 获取第一个存在的键值对中的值
     * @param card - 卡片实体
     * @param keys - 键名(集)
     * @return  第一个存在的键值对中的值
     */
    protected String getFirstValue(CardBase card, String[] keys) {
        // Keys are tried in array order; null comes back when none has a non-empty value.
        for (String key : keys) {
            String value = getCardValue(card, key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public List<BubbleEntity> buildBubbles(CardBase card) {
        // The default returns null rather than an empty list, unlike the bubble parsers that
        // override it here.
        return null;
    }
}
