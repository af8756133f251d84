/*
 * Builds a dictionary matcher for bubble lookups from two packaged text models and answers
 * searches through it. start must run before searchBubbles can return anything, and createEngine
 * hands out one shared instance.
 */
package com.valvario;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定化气泡
 */
public class SmsBubbleRepository extends BubbleEntityParser {
    private static volatile SmsBubbleRepository instance;
    public static final String TAG = "pk";
    
    private DictionaryMatcher matcher;

	@Override
	public void start(Context context) {
		// If loading either model or building the matcher throws, the error is printed and matcher
		// stays null, so searchBubbles returns an empty list.
		try {
			loadResources();
			
			String keyValModel = readAssetText(getPrimaryName());
			String othersModel = readAssetText(getSecondaryName());
			
			matcher = new DictionaryMatcher(keyValModel, othersModel);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
    
    @Override
    protected void loadResources() {
    	super.loadResources();
    	// Registers the same two trie names that getPrimaryName and getSecondaryName return, each
    	// paired with an index name.
    	registerFile("sms_bubble_stable_kv.txt.trie", "sms_bubble_stable_ac.index");
    	registerFile("sms_bubble_stable_others.index.trie", "sms_bubble_stable_others.index");
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the volatile field; the
     * lock object is the same one SmsCardRepository's factory uses.
     */
    public static SmsBubbleRepository createEngine() {
        if (instance == null) {
            synchronized (BubbleSmsPatchConfig.class) {
                if (instance == null) {
                    instance = new SmsBubbleRepository();
                }
            }
        }
        return instance;
    }

	@Override
	protected List<String> searchBubbles(String text, String subMatch) {
		List<String> bubbles = new ArrayList<String>(1);
		try {
			if (matcher != null) {
				bubbles = matcher.searchLines(text, subMatch);
			}
		} catch(Exception ex) {
			// Search errors are printed only when DebugFlags.enabled is set, and the empty list is
			// returned.
			if(DebugFlags.enabled) {
				ex.printStackTrace();
			}
		}
		
		return bubbles;
	}
	
	@Override
	protected String getPrimaryName() {
		return "sms_bubble_stable_kv.txt.trie";
	}
	
	@Override
	protected String getSecondaryName() {
		return "sms_bubble_stable_others.index.trie";
	}
	
	@Override
	protected String getEngineName() {
		return "sms_bubble_stable_regex.db";
	}

}
