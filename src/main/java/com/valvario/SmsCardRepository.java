/*
 * Card counterpart of SmsBubbleRepository. start builds a dictionary matcher from two card models,
 * then copies assets if needed and registers a blacklist update callback. searchCards answers
 * lookups through that matcher, and createEngine gives out a single instance.
 */
package com.valvario;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SmsCardRepository extends AbstractCardParser {

    private static volatile SmsCardRepository instance;
    
    private DictionaryMatcher matcher;
    
	@Override
	public void start(Context context) {
		try {
			loadResources();
			
			String keyValModel = readAssetText(getPrimaryName());
			String othersModel = readAssetText(getSecondaryName());
			
			matcher = new DictionaryMatcher(keyValModel, othersModel);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// These two steps run even when building the matcher failed, since they sit outside the
		// try.
		copyAssetsIfNeeded(context);
		new AbstractCardParser.BlackListUpdateCallback().register();
	}
	
	@Override
	protected void loadResources() {
		super.loadResources();
		registerFile("sms_card_stable_kv.txt.trie", "sms_card_stable_ac.index");
		registerFile("sms_card_stable_others.index.trie", "sms_card_stable_others.index");
	}

    /**
     * Private, so createEngine is the only way to obtain an instance.
     */
    private SmsCardRepository() {
    	super();
    }

    public static SmsCardRepository createEngine() {
        if (instance == null) {
            synchronized (BubbleSmsPatchConfig.class) {
                if (instance == null) {
                    instance = new SmsCardRepository();
                }
            }
        }
        return instance;
    }

	/**
	 * 搜索卡片
	 */
	@Override
	protected List<String> searchCards(String text, String subMatch) {
		// Stays empty when start has not built a matcher; search errors are printed only when
		// DebugFlags.enabled is set.
		List<String> bubbles = new ArrayList<String>(1);
		try {
			if (matcher != null) {
				bubbles = matcher.searchLines(text, subMatch);
			}
		} catch(Exception ex) {
			if(DebugFlags.enabled) {
				ex.printStackTrace();
			}
		}
		
		return bubbles;
	}
	
	@Override
	protected String getPrimaryName() {
		return "sms_card_stable_kv.txt.trie";
	}
	
	@Override
	protected String getSecondaryName() {
		return "sms_card_stable_others.index.trie";
	}

	@Override
	protected String getEngineName() {
		return "sms_card_stable_regex.db";
	}
}
