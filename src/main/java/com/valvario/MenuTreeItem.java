/*
 * Mutable node of a menu tree: each item carries a kind, display text, URLs, priority, level, sort
 * order, an optional MenuEntry of tracking URL lists and a list of SpItem, and nests further items
 * through its children list. All state is written through setters that store the given value or
 * reference as is.
 */
package com.valvario;

import com.calrorix.android.contacts.netparser.model.SpItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Mutable menu node whose children are MenuTreeItem as well, so items form a tree.
 */
public class MenuTreeItem {
    /**
     * Kinds a menu item can take; a new item holds no kind until setKind is called.
     */
    public enum MenuKind {
        MENU, SMS, PHONE, LINK, APP, TEXT, MAIL, REPAYMENT, DETAIL
    }


    private MenuKind kind;
    private String name;
    private String label;
    private String url;
    private String iconUrl;
    private String description;
    /**
     * setChildren stores the caller's list itself, so later changes to that list show up in the
     * tree.
     */
    private ArrayList<MenuTreeItem> children;
    private int priority;

    /**
     * Level starts at 2, so an item whose level is never set holds 2, not 0.
     */
    private int level = 2;

    private int sortOrder;
    private String actionUrl;
    private MenuEntry menuEntry;
    private LinkedList<SpItem> spItems;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setChildren(ArrayList<MenuTreeItem> children) {
        this.children = children;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setKind(MenuKind kind) {
        this.kind = kind;
    }

    public void setSpItems(LinkedList<SpItem> spItems) {
        this.spItems = spItems;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setMenuEntry(MenuEntry menuEntry) {
        this.menuEntry = menuEntry;
    }

    /**
     * Pair of URL lists, click and expose, stored by reference through their setters.
     */
    public static class MenuEntry {
        private List<String> clickUrls;
        private List<String> exposeUrls;

        public void setClickUrls(List<String> clickUrls) {
            this.clickUrls = clickUrls;
        }
        public void setExposeUrls(List<String> exposeUrls) {
            this.exposeUrls = exposeUrls;
        }

        @Override
        public String toString() {
            // Builds MenuEntry{mClickUrlList=[...], mExposeUrlList=[...]} with entries joined by
            // commas. For click URLs a and b the loop gives "a,b," and the last comma is then cut,
            // leaving [a,b].
            StringBuffer sb = new StringBuffer("MenuEntry");
            sb.append("{");
            sb.append("mClickUrlList=[");
            for (String str : clickUrls) {
                sb.append(str);
                sb.append(",");
            }
            // drop the trailing separator only if something was appended
            if (!clickUrls.isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");
            sb.append(", mExposeUrlList=[");
            for (String str : exposeUrls) {
                sb.append(str);
                sb.append(",");
            }
            // An empty list prints as [] because no comma was appended to remove.
            if (!exposeUrls.isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");
            sb.append("}");
            return sb.toString();
        }
    }
}
