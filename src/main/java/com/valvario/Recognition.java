/*
 * Holds the outcome of recognising one message: a category and sub-category, a title and subtitle,
 * a code, and the extracted fields keyed by name, with optional position and score maps.
 * RecognitionRouter returns a fresh instance with every field null when nothing matches, so
 * callers must handle nulls throughout. Setters store the given objects themselves, so later
 * changes made by the caller show through.
 */
package com.valvario;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Recognition implements Serializable {

    private String category;
    private String subCategory;
    private String title;
    private ValueSet subTitle;
    private String code;
    private Map<String, ValueSet> result;
    /**
     * Ordered by its integer keys, so iteration runs from the lowest position upward.
     */
    private TreeMap<Integer, String> positions;
    private Map<String, Integer> scores;

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String identifier) {
        this.category = identifier;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, ValueSet> getResult() {
        return result;
    }

    public void setResult(Map<String, ValueSet> result) {
        this.result = result;
    }

    public ValueSet getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(ValueSet subTitle) {
        this.subTitle = subTitle;
    }

    public TreeMap<Integer, String> getPositions() {
        return positions;
    }

    public void setPositions(TreeMap<Integer, String> positions) {
        this.positions = positions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, Integer> getScores() {
        return scores;
    }

    public void setScores(Map<String, Integer> scores) {
        this.scores = scores;
    }

    @Override
    public String toString() {
        // Leaves out positions and scores, so two results that differ only there print
        // identically.
        return "Recognition{" +
                "category='" + category + '\'' +
                ", subCategory='" + subCategory + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", code='" + code + '\'' +
                ", result=" + result +
                '}';
    }
}
