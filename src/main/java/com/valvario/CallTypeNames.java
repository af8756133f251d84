package com.valvario;

/**
 * The labels of the call types a number can be marked with, in the order of their type codes.
 */
public class CallTypeNames {
    public static final String[] types = {"骚扰电话", "诈骗电话", "广告推销", "房产中介", "保险理财",
            "招聘猎头", "快递送餐", "出租车", "高频呼叫号码"};
}
