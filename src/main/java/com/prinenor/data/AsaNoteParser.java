/*
 * Turns the entinfo JSON text into an AsaNoteBean that holds one page entry for each pageList item
 * that has an ink object with fileName and type. Empty, malformed or partly invalid input never
 * throws; it yields a bare bean instead.
 */
package com.prinenor.data;

import android.text.TextUtils;

import com.prinenor.data.bean.AsaNoteBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析 entinfo 的 JSON 字符串
 */

public class AsaNoteParser {

    public static AsaNoteBean parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return new AsaNoteBean();
        }
        AsaNoteBean bean = null;
        try {
            JSONObject asaObject = new JSONObject(content);
            bean = new AsaNoteBean();
            JSONObject entObject = asaObject.optJSONObject("ent");
            if (entObject == null) {
                // Without an ent object the result has no ent at all, unlike the missing-pageList
                // case below, which keeps an empty ent.
                return new AsaNoteBean();
            }
            AsaNoteBean.EntBean entBean = new AsaNoteBean.EntBean();
            JSONArray pageListArray = entObject.optJSONArray("pageList");
            if (pageListArray == null) {
                bean.setEnt(entBean);
                return bean;
            }
            List<AsaNoteBean.EntBean.PageListBean> pageList = new ArrayList<>();
            for (int i = 0; i < pageListArray.length(); i++) {
                // A non-object element fails the cast and, through the catch below, discards every
                // page parsed so far.
                JSONObject itemObject = (JSONObject) pageListArray.get(i);
                if (itemObject == null) {
                    continue;
                }
                JSONObject inkObject = itemObject.optJSONObject("ink");
                if (inkObject == null) {
                    continue;
                }
                AsaNoteBean.EntBean.PageListBean pageListBean = new AsaNoteBean.EntBean.PageListBean();
                AsaNoteBean.EntBean.PageListBean.InkBean inkBean = new AsaNoteBean.EntBean.PageListBean.InkBean();
                // getString and getInt throw when the key is absent or mistyped, so one bad ink
                // entry empties the whole result.
                inkBean.setFileName(inkObject.getString("fileName"));
                inkBean.setType(inkObject.getInt("type"));
                pageListBean.setInk(inkBean);
                pageList.add(pageListBean);
            }
            entBean.setPageList(pageList);
            bean.setEnt(entBean);
        } catch (Exception e) {
            e.printStackTrace();
            bean = new AsaNoteBean();
        }
        return bean;
    }
}
