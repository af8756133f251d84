/*
 * Holds one decoder output: candidate texts, their scores and whether it is the final result.
 * toBundle() turns that output into an Android Bundle once, under the object's lock, and caches
 * it, so later calls and toString() return the same instance. Besides the raw lists, it stores the
 * top candidate. It then merges in the first grammar line from the config that matches that
 * candidate, and lets GrammarUtil decode slots and contacts into the bundle from the config
 * intent.
 */
package com.lenovo.lasf.speech;

import android.os.Bundle;

import com.lenovo.lasf.speech.grammar.LsrGrammar;
import com.lenovo.lasf.util.GrammarUtil;
import com.lenovo.lasf.util.Log;

import java.util.ArrayList;

public abstract class DecoderResult {

	private static final String TAG = "DecoderResult";
	private final Config config;
	protected final String[] results;

	protected final float[] scores;
	protected final boolean isLastResult;

	protected final String mEngineFullname;

	protected Bundle mResultBundle;

	public DecoderResult(Config config, String engine, String[] results, float[] scores, boolean isLastResult) {
		this.config = config;
		this.mEngineFullname = engine;
		this.results = results;
		this.scores = scores;
		this.isLastResult = isLastResult;
	}

	public Config getConfig() {

		return config;
	}

	public synchronized Bundle toBundle() {
		if (mResultBundle == null) {
			mResultBundle = new Bundle();
			ArrayList<String> resultList = new ArrayList<String>();

			if (results != null) {
				Log.d(TAG, "to bundle");
				for (String result : results) {
					resultList.add(result);
				}
			}

			// Appending "" turns a null engine name into the text "null" instead of storing null.
			mResultBundle.putString("engine_fullname", mEngineFullname + "");
			// An empty string is stored when results is null or empty.
			mResultBundle.putString("<main>", resultList.isEmpty() ? "" : resultList.get(0) + "");

			mResultBundle.putStringArrayList("results_recognition", resultList);
			mResultBundle.putStringArrayList("android.speech.extra.RESULTS", resultList);
			// Scores are stored as given, so the array may be null or a different length from the
			// results.
			mResultBundle.putFloatArray("confidence_scores", scores);

			/* 将解析结果 写入Bundle */
			try {

				// Grammar matching needs both a grammar and at least one candidate, and only the
				// top candidate is tried.
				if (config.basic.grammar != null && !resultList.isEmpty()) {
					String topRecWord = resultList.get(0);
					for (LsrGrammar.GramLine gramLine : config.basic.grammar.getLines()) {
						Bundle gramSem = GrammarUtil.match(config.basic.grammar, gramLine, topRecWord);

						if (gramSem != null) {
							mResultBundle.putAll(gramSem);
							// Only the first matching line is merged, and its keys may overwrite
							// ones already in the bundle.
							break;
						}
					}
				}

				GrammarUtil.decodeSlots(config.getConfigIntent(), mResultBundle);

				GrammarUtil.decodeContacts(config.getConfigIntent(), mResultBundle);

			} catch (LasfException e) {
				Log.w(TAG, e.getMessage());
			}
		}
		return mResultBundle;
	}

	@Override
	public String toString() {
		return "DecoderResult [toBundle()=" + toBundle() + "]";
	}
}
