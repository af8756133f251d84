/*
 * Wraps a recognition result from the network engine and exposes it as an Android Bundle; the
 * result is parsed either from the server's JSON reply or from a plain text piece. The JSON
 * factories read candidate texts and confidences scaled from percent to 0..1. When the reply's
 * focus is contacts, they also read contact names. toBundle adds the raw reply text and the
 * contacts, and for reset results it moves the texts under a separate key.
 */
package com.lenovo.lasf.speech.model;

import android.os.Bundle;

import com.lenovo.lasf.speech.Config;
import com.lenovo.lasf.speech.DecoderResult;
import com.lenovo.lasf.speech.log.ThinkitWebDecoderLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LasfWebDecoderResult extends DecoderResult {
    private static String TAG = "LasfWebDecoderResult";

    /**
     * Holds the raw JSON reply, or the plain text for results built from a PartObject; it always
     * goes into the bundle as "nlp_result_origin".
     */
    private final String originJsonText;
    private final ArrayList<String> contacts;
    /**
     * When true, toBundle moves the recognized texts under "result_type_reset" and blanks the
     * normal result list.
     */
    public final boolean isResetResult;
    public ThinkitWebDecoderLog decoderLog;
    public boolean success;

    private LasfWebDecoderResult(Config config, String engineFullname,
            ArrayList<String> contacts, String originJsonText, String[] results,
            float[] scores, boolean isLastResult) {
        this(config, engineFullname, contacts, originJsonText, results,scores,isLastResult,false);
    }

    private LasfWebDecoderResult(Config config, String engineFullname,
            ArrayList<String> contacts, String originJsonText, String[] results,
		float[] scores, boolean isLastResult, boolean isResetResult) {
        super(config, engineFullname,  results, scores, isLastResult);
        this.originJsonText = originJsonText;
        this.contacts = contacts;
        this.isResetResult = isResetResult;
    }

    /**
     * Builds an intermediate result from plain text: one candidate with score 1.0, not marked
     * last, no contacts, and the reset flag taken from the piece's snippet flag.
     */
    public static final LasfWebDecoderResult make(Config config,
            String engineFullname, PartObject resultArray) {
        String[] results = new String[]{resultArray.txt};
        float[] scores = new float[]{1.0f};
        return new LasfWebDecoderResult(config, engineFullname, null,
                resultArray.txt, results, scores, false, resultArray.isSnippet);
    }

    /**
     * For a full reply, candidates come from "nText" and scores from "nConf"; the two arrays are
     * parsed independently, so their lengths can differ. Throws if the text isn't valid JSON.
     */
    public static final LasfWebDecoderResult make(Config config,
            String engineFullname, String originJsonText)throws Exception {
        JSONObject jsonObj = new JSONObject(originJsonText);

        String[] results = parseResults(jsonObj);
        float[] scores = parseScores(jsonObj);

        ArrayList<String> contacts = parseContacts(jsonObj);
        return new LasfWebDecoderResult(config, engineFullname, contacts,
                originJsonText, results, scores, true);
    }
    
    /**
     * Same as make except that the single candidate is the trimmed "rawText" field instead of the
     * "nText" list.
     */
    public static final LasfWebDecoderResult make4PartialResult(Config config,
            String engineFullname, String originJsonText)throws Exception {
        JSONObject jsonObj = new JSONObject(originJsonText);

        String[] results = parse4PartialResults(jsonObj);
        float[] scores = parseScores(jsonObj);

        ArrayList<String> contacts = parseContacts(jsonObj);
        return new LasfWebDecoderResult(config, engineFullname, contacts,
                originJsonText, results, scores, true);
    }

    /**
     * Returns null unless the reply has a "result" object whose "focus" is "contacts"; in that
     * case the names come from its "object" array.
     */
    private static ArrayList<String> parseContacts(JSONObject jsonObj) {
        JSONObject resultObj = jsonObj.optJSONObject("result");
        if (resultObj != null) {
            String focus = resultObj.optString("focus");
            if ("contacts".equals(focus)) {
                return getMutilContactNames(resultObj.optJSONArray("object"));
            }
        }
        return null;
    }

    /*
     * "nConf": [ 100, 0, 0, 0, 0 ],
     */
    private static float[] parseScores(JSONObject jsonObj) throws JSONException {
        ArrayList<Float> list = new ArrayList<Float>();
        JSONArray nConfArr = jsonObj.optJSONArray("nConf");
        if (nConfArr != null) {
            for (int i = 0; i < nConfArr.length(); i++) {
                // Converts percent to a fraction clamped to 0..1: 100 gives 1.0, 85 gives 0.85,
                // 150 gives 1 and -5 gives 0. getInt throws if an entry isn't numeric.
                float conf = nConfArr.getInt(i) / 100f;
                if (conf < 0) {
                    conf = 0;
                }
                if (conf > 1) {
                    conf = 1;
                }
                list.add(conf);
            }
        }

        float[] scores = new float[list.size()];

        for (int i = 0; i < list.size(); i++) {
            scores[i] = list.get(i);
        }

        return scores;
    }
    private static String[] parse4PartialResults(JSONObject jsonObj)
            throws JSONException {
        ArrayList<String> list = new ArrayList<String>();

        // optString gives an empty string when "rawText" is missing, so the array always has
        // exactly one entry, possibly empty.
        String str = jsonObj.optString("rawText");
        if (str != null) {
                list.add(str.trim());
        }
        return list.toArray(new String[0]);
    }
    /*
     * "nText": [ "...", "...", ... ],
     */
    private static String[] parseResults(JSONObject jsonObj)
            throws JSONException {
        ArrayList<String> list = new ArrayList<String>();

        JSONArray nTextArr = jsonObj.optJSONArray("nText");
        if (nTextArr != null) {
            for (int i = 0; i < nTextArr.length(); i++) {
                // Each candidate is trimmed; a missing "nText" gives an empty array.
                String str = nTextArr.getString(i);
                list.add(str.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    private static ArrayList<String> getMutilContactNames(JSONArray jsonArr) {

        ArrayList<String> names = new ArrayList<String>();
        // A null array or a non-object entry throws inside the loop; the exception is caught and
        // the names gathered so far are returned.
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                String name = jsonArr.optJSONObject(i).optString("name");
                names.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        if (isResetResult) {
            // The texts the base bundle holds under "results_recognition" are copied to
            // "result_type_reset", and the normal list becomes one empty string, so readers of
            // that key see no text.
            bundle.putStringArrayList("result_type_reset", bundle.getStringArrayList("results_recognition"));
            bundle.putStringArrayList("results_recognition", new ArrayList<String>() {
                {
                    add("");
                }
            });
            bundle.putString("<main>", "");
        }
        bundle.putString("nlp_result_origin", originJsonText);
        // The first contact is stored alone under "<$CONTACT>" and the full list under two more
        // keys; an empty or null list adds nothing.
        if (contacts != null && contacts.size() > 0) {
            bundle.putString("<$CONTACT>", contacts.get(0));
            bundle.putStringArrayList("<$CONTACTS>",contacts);
            bundle.putStringArrayList("[$CONTACT]", contacts);
        }
        return bundle;
    }

    @Override
    public String toString() {
        return "LasfWebDecoderResult [originJsonText=" + originJsonText
                + ", contacts=" + contacts + ", isResetResult="
                + isResetResult + ", decoderLog=" + decoderLog + ", success="
                + success + ", mEngineFullname=" + mEngineFullname
                + ", results=" + Arrays.toString(results) + ", scores="
                + Arrays.toString(scores) + ", isLastResult=" + isLastResult
                + "]";
    }

    /**
     * A text piece plus a flag that make(Config, String, PartObject) turns into the result's reset
     * flag; it is built only through its make methods.
     */
    public static class PartObject {
        private final String txt;
        private final boolean isSnippet;

        private PartObject(String txt, boolean isSnippet) {
            this.txt = txt;
            this.isSnippet = isSnippet;
        }

        public static PartObject make(String part) {
            return make(part, false);
        }

        public static PartObject make(String part, boolean isSnippet) {
            return new PartObject(part, isSnippet);
        }
    }

}
