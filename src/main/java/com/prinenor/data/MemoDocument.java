/*
 * A document of pages addressed by index, with a page count.
 */
package com.prinenor.data;

public interface MemoDocument {

    int getPageCount();

    Page getPage(int index);
}
