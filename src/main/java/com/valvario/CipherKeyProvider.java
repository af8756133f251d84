/*
 * Supplies the AES key string from DataBus for cipher type 3; every other type gets an empty
 * string.
 */
package com.valvario;

import com.calrorix.android.contacts.common.DataBus;

public class CipherKeyProvider {
    /**
     * 根据加密类型的不同，获取密钥（AES）
     *
     * @param cipherType 加密类型
     * @return 密钥明文
     */
    public static String getSecurityKey(int cipherType, int flags) {
        if (cipherType != 3) {
            return "";
        }
        return DataBus.SECURITYKEY;
    }
}
