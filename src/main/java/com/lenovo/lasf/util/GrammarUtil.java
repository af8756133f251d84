/*
 * Prepares speech intents before recognition and maps the results back afterwards. encodeSlots
 * replaces each slot's word list with filtered keys and stores a key-to-originals map on the
 * intent. decodeSlots later uses that map to turn a returned key back into the original words, so
 * it needs the same intent after encodeSlots has run. encodeContacts and decodeContacts do the
 * same for contact names through LasfContactsExpand. createPattern and match turn a GramLine into
 * an anchored regex and check each quoted slot against its allowed values.
 */
package com.lenovo.lasf.util;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lasf.speech.LasfException;
import com.lenovo.lasf.speech.grammar.LsrGrammar;
import com.lenovo.lasf.speech.grammar.LsrGrammar.GramLine;
import com.lenovo.lasf.speech.grammar.LsrGrammar.GramWord;
import com.lenovo.lasf.speech.grammar.LsrGrammar.GramWordQuote;
import com.lenovo.lasf.speech.grammar.LsrGrammar.GramWordText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "unused", "rawtypes" })
public class GrammarUtil {

	public static void encodeSlots(Intent intent) {
		Collection<String> slots = getSlots(intent);
		for (String slot : slots) {
			String[] asr = intent.getStringArrayExtra(slot);
			Set<String> match4asr = new HashSet();
			HashMap<String, ArrayList<String>> match2asr = new HashMap();
			for (String sAsr : asr) {
				// When two entries filter to the same key, the key is stored once and both
				// originals are kept in order under it. Entries that filter to "" are left out of
				// the key list but are still mapped under "".
				String key = Utils.filterVocab(sAsr);
				if (key.length() > 0) {
					match4asr.add(key);
				}

				ArrayList<String> val = match2asr.get(key);
				if (val == null) {
					val = new ArrayList<String>();
					match2asr.put(key, val);
				}
				if (!val.contains(sAsr)) {
					val.add(sAsr);
				}
			}
			// The slot's array is overwritten with the keys in HashSet order, not input order. The
			// map is stored under "lasf.slot." plus the slot name.
			intent.putExtra(slot, match4asr.toArray(new String[0]));
			intent.putExtra("lasf.slot." + slot, match2asr);
		}
	}

	@SuppressWarnings("unchecked")
	public static void decodeSlots(Intent intent, Bundle bundle) throws LasfException {
		Collection<String> slots = getSlots(intent);
		for (String slot : slots) {
			String key = bundle.getString(slot);
			// Slots that the result left empty are skipped.
			if (key == null || key.length() < 1) {
				continue;
			}
			HashMap<String, ArrayList<String>> match2asr = (HashMap<String, ArrayList<String>>) intent
					.getSerializableExtra("lasf.slot." + slot);
			ArrayList<String> val = match2asr.get(key);
			// A key with no stored originals means the result does not fit the encoded intent, so
			// decoding stops with an exception.
			if (val == null || val.size() < 1) {
				throw new LasfException("match fail! can't found " + key + " from" + match2asr);
			}
			// The first original replaces the key under the slot name, and the full list goes
			// under the bracket form, e.g. "<$APP>" becomes "[$APP]".
			bundle.putString(slot, val.get(0));
			bundle.putStringArrayList(slot.replace('<', '[').replace('>', ']'), val);
		}

	}

	public static void encodeContacts( Intent intent)throws LasfException{
		String[] slots = intent.getStringArrayExtra("<main>");
		boolean contactSlotFlag = false;
		if (slots != null) {
			for (String slot : slots) {
				// Stops at the first "<main>" entry that names the contact slot.
				contactSlotFlag |= slot.contains("<$CONTACT>");
				if (contactSlotFlag) {
					break;
				}
			}
		}

		if (contactSlotFlag) {
			String[] contacts = intent.getStringArrayExtra("<$CONTACT>");
			if (contacts == null) {
				// Runs only when the intent has no contact list yet. It stores the expanded names
				// of the monitored contacts.
				Collection<String> contacts$ = LasfContactsExpand
						.getExtContacts(ContactMonitor.getInstance().getContacts());
				contacts = contacts$.toArray(new String[0]);
				intent.putExtra("<$CONTACT>", contacts);
			}
		}

	}
	@SuppressWarnings("unchecked")
	public static void decodeContacts(Intent intent, Bundle resultData) throws LasfException {
		// Reads the list that decodeSlots stored under the bracket form of the contact slot, and
		// returns if it is absent.
		ArrayList<String> asrout = resultData.getStringArrayList("[$CONTACT]");
		if (asrout == null) {
			return;
		}
		Collection<String> contactNames = LasfContactsExpand.getRawContactsByExtContacts(asrout);
		// The first raw name becomes the single slot value, so the collection must not be empty.
		String contactName = contactNames.toArray(new String[0])[0];
		resultData.putString("<$CONTACT>", contactName);
		ArrayList<String> keyList = new ArrayList<String>(contactNames);
		resultData.putStringArrayList("[$CONTACT]", keyList);

		ArrayList<String> names = new ArrayList<String>(contactNames);
		// Trims the copy to its first element, so "<$CONTACTS>" ends up with at most one name.
		while (names.size() > 1) {
			names.remove(names.size() - 1);
		}
		resultData.putStringArrayList("<$CONTACTS>", names);
	}

	public static Collection<String> getSlots(Intent intent) {
		List<String> grams = new ArrayList();
		String[] gram1 = intent.getStringArrayExtra("<main>");
		if (gram1 != null) {
			Collections.addAll(grams, gram1);
		}		
		Set<String> map = new HashSet<String>();
		// Non-greedy, and the brackets are kept, so "call <$CONTACT> now" gives "<$CONTACT>".
		// Repeated slots collapse into one entry.
		Pattern p = Pattern.compile("(<.+?>)");
		for (String gram : grams) {
			Matcher m = p.matcher(gram);
			while (m.find()) {
				map.add(m.group(1));
			}			
		}
		return map;
	}

	public static Pattern createPattern(GramLine intent) {
		List<GramWord> words = intent.getWords();
		StringBuilder sb = new StringBuilder();
		// Text words are inserted as raw regex, and every other word becomes a lazy group, so
		// group j+1 lines up with word j. For example, the words "call" and <$CONTACT> give
		// "^(call)(.+?)$".
		sb.append("^");
		for (GramWord word : words) {					
			if (word instanceof GramWordText) {
				String text = ((GramWordText) word).getText();
				sb.append("(" + text + ")");
			} else {
				sb.append("(.+?)");
			}
		}
		sb.append("$");
		return Pattern.compile("" + sb);
	}

	public static Bundle match(LsrGrammar grammar, GramLine intent, String asrout) {
		Pattern p = createPattern(intent);
		Matcher m = p.matcher(asrout);
		boolean matchSuccess = m.find();
		Bundle bundle = null;

		if (matchSuccess) {
			String intentName = intent.getName();
			bundle = new Bundle();
			bundle.putString("speech_type", intentName);
			bundle.putString("<main>", asrout);
			// Each quoted slot's captured text must equal one of its values. The slot is still
			// written to the bundle, but any mismatch makes the method return null.
			for (int j = 0; j < m.groupCount(); j++) {
				String slotValue = m.group(j + 1);								
				GramWord word = intent.getWords().get(j);
				if (!(word instanceof GramWordQuote)) {
					continue;
				}
				GramWordQuote quote = (GramWordQuote) word;				
				String[] values = quote.getValues();
				boolean match = false;
				for (String v : values) {
					match |= (v != null && v.equals(slotValue));
					if (match) {
						break;
					}
				}
				bundle.putString(quote.getKey(), slotValue);
				matchSuccess &= match;
			}
		}

		if (matchSuccess) {
			return bundle;
		} 
		return null;
	}
}
