/*
 * Fixed lookup from Chinese courier names to lowercase romanized codes, filled in the constructor;
 * the parser maps a matched carrier name to its code.
 */
package com.valvario;

import java.util.HashMap;

final class CarrierCodeMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	CarrierCodeMap() {
	    put("德邦","debangwuliu");
	    put("圆通","yuantong");
	    put("国通","guotongkuaidi");
	    put("全一","quanyikuaidi");
	    put("中通","zhongtong");
	    put("全峰","quanfengkuaidi");
	    put("宅急送","zhaijisong");
	    put("如风达","rufengda");
	    put("汇通","huitongkuaidi");
	}
}
