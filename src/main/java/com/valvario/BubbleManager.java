/*
 * Lazily creates one shared manager that runs a fixed list of card parsers over a card and merges
 * all the bubbles they return into one list.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.smscard.CardBase;

import java.util.ArrayList;
import java.util.List;

public class BubbleManager
{
	private static final String TAG = "qo";
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile BubbleManager instance = null;
	private static List<CardParserBase> providers;
	
	public static BubbleManager getInstance()
	{
		if (instance == null) {
			synchronized(BubbleManager.class) {
				if (instance == null) {
					instance = new BubbleManager();
				}
			}
		}
		return instance;
	}
	
	private BubbleManager()
	{
		// The parsers run in this order for every card, so bubbles from earlier parsers come first
		// in getBubbles' result.
		providers = new ArrayList<CardParserBase>();
		providers.add(new TravelBubbles());
		providers.add(new TravelServiceProvider());
		providers.add(new CinemaBubbles());
		providers.add(new ExpressBubbleBuilder());
		providers.add(new MapNavParser());
		providers.add(new TrainScheduleBubble());
		providers.add(new FlightStatusProvider());
		providers.add(new CallBackParser());
	}

	public List<BubbleEntity> getBubbles(CardBase cb) 
	{
		// A null card yields null rather than an empty list; a parser returning null or an empty
		// list adds nothing.
		if (cb == null)
			return null;
		
		List<BubbleEntity> list = new ArrayList<BubbleEntity>();
		for (CardParserBase cbp : providers) {
			List<BubbleEntity> bubbles = cbp.buildBubbles(cb);
			if (bubbles != null && bubbles.size() > 0) {
				list.addAll(bubbles);
			}
		}
		return list;
	}
}
