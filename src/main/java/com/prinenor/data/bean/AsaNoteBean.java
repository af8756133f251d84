/*
 * Nested data holder whose note entry holds a page list, each page holding one ink record with a
 * file name and type. It holds data only, without any behaviour of its own.
 */
package com.prinenor.data.bean;

import java.util.ArrayList;
import java.util.List;

public class AsaNoteBean {

    /**
     * Stays null until setEnt is called.
     */
    private EntBean ent;

    public EntBean getEnt() {
        return ent;
    }

    public void setEnt(EntBean ent) {
        this.ent = ent;
    }

    public static class EntBean {
        private List<PageListBean> pageList;

        public List<PageListBean> getPageList() {
            // Creates and keeps an empty list on first access, so callers get a non-null list
            // until setPageList stores null; a later call then creates a new one.
            if (pageList == null) pageList = new ArrayList<>();
            return pageList;
        }

        public void setPageList(List<PageListBean> pageList) {
            this.pageList = pageList;
        }

        public static class PageListBean {

            private InkBean ink;

            public InkBean getInk() {
                return ink;
            }

            public void setInk(InkBean ink) {
                this.ink = ink;
            }

            public static class InkBean {

                private String fileName;
                private int type;

                public String getFileName() {
                    return fileName;
                }

                public int getType() {
                    return type;
                }

                public void setFileName(String fileName) {
                    this.fileName = fileName;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
