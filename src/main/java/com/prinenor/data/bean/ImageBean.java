/*
 * Holds the name, folder and float dimensions of one image entry.
 */
package com.prinenor.data.bean;

public class ImageBean {
    public ImageBean(String name, String folder, float width, float height) {
        this.name = name;
        this.folder = folder;
        this.width = width;
        this.height = height;
    }

    public String name;
    public String folder;

    public float width;
    public float height;
}
