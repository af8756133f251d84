/*
 * Gson model of a JIIX export used by getStrokeNumber: for type "Raw Content" it reads elements
 * and then their words, and for "Text" it reads the top-level words; in both cases only items are
 * counted.
 */
package com.lenovo.api.stylusdraw.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JiixRawContent {
    @SerializedName("type")
    public String type;
    public List<Words> words;
    @SerializedName("elements")
    public List<Element> elements;
    public String label;
    public class Element{
        @SerializedName("type")
        public String type;
        @SerializedName("chars")
        public List<Chars> chars;
        /**
         * Element words are read from the JSON key "word", not "words".
         */
        @SerializedName("word")
        public List<Words> words;
        @SerializedName("label")
        public String label;
    }

    public class Words{
        @SerializedName("label")
        public String labe;
        @SerializedName("items")
        public List<Tems> items;
    }

    /**
     * Tems declares no fields, so parsed items serve only to be counted.
     */
    public class Tems{

    }

    public class Chars{
        @SerializedName("bounding-box")
        public JiixBoxDef.BoundingBox boundingBox;
        @SerializedName("label")
        public String label;
    }
}
