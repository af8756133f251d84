/*
 * Writes ABNF speech grammar files for an LsrGrammar and can prune old ones.
 * createGrammarTreeFiles renders the grammar's lines into a main file and renders each named
 * lexicon through createGrammarSlot into its own slot file. It then writes an index file listing
 * the main file followed by the slot files, and every write goes through saveFile. File names
 * carry the PRE prefix plus a content hash, so unchanged input maps to the same names.
 * cleanOldGrammarFile removes files in the directory left unmodified for more than 14 days.
 */
package com.lenovo.lasf.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.grammar.LsrGrammar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThinkitSlotGrammCreater {

	protected static final String TAG = "ThinkitSlotGrammCreater";

	/**
	 * Read once when the class initializes, so LenovoSTT.sContext must be set before first use. If
	 * the package lookup fails it is null, and string concatenation then makes file names begin
	 * with the text "null".
	 */
	static final String PRE = getVersionName();

	private static String getVersionName() {
		String versionName = null;

		try {
			PackageManager manager = LenovoSTT.sContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					LenovoSTT.sContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Deletes, on a background thread, the direct children of baseDir whose last-modified time is
	 * over 14 days (1,209,600,000 ms) old. The caller waits on lock for at most 500 ms, so it
	 * returns once notified or after the timeout, and deletion may still be running when it
	 * returns.
	 */
	public static void cleanOldGrammarFile(final File baseDir) {

		final Object lock = new Object();
		Thread t = new Thread() {
			@Override
			public void run() {
				// listFiles gives null when baseDir is missing or not a directory, and the check
				// then skips the loop.
				File[] roots = baseDir.listFiles();
				if(null != roots){
					for (File f : roots) {
						if (System.currentTimeMillis() - f.lastModified() > 1000l * 3600 * 24 * 14) {
							Log.d(TAG, "delete old grammar: " + f);
							f.delete();
						}
					}
				}
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		};
		t.start();
		synchronized (lock) {
			try {
				lock.wait(500);
			} catch (InterruptedException ignored) {
			}
		}
	}
	
	
	/**
	 * Builds the main grammar as one $main rule whose alternatives are the grammar's lines, each
	 * in parentheses. Text words are copied as they are, and quote words become rule references:
	 * key "<song>" becomes "$song", and a '$' inside the key becomes "name_". Returns the index
	 * file's absolute path.
	 */
	public static String createGrammarTreeFiles(File baseDir, LsrGrammar grammar)
			throws Exception {
		baseDir.mkdirs();
		List<LsrGrammar.GramLine> gramLines = grammar.getLines();

		StringBuilder builder = new StringBuilder();
		builder.append("#ABNF 1.0 UTF-8;").append("\r\n");
		builder.append("language zh-cn;").append("\r\n");
		builder.append("mode voice;").append("\r\n");
		builder.append("root $basicCmd;").append("\r\n");
		builder.append("meta \"author\" is \"Lenovo\";").append("\r\n");
		builder.append("").append("\r\n");
		builder.append("public $basicCmd = [$main];\r\n");
		builder.append("$main = " + "\r\n");
		int lineCount = gramLines.size();
		for (int index = 0; index < lineCount; index++) {
			if (index > 0) {
				builder.append(" | " + "\r\n");
			}
			builder.append('(');
			LsrGrammar.GramLine line = gramLines.get(index);
			List<LsrGrammar.GramWord> words = line.getWords();
			for (LsrGrammar.GramWord word : words) {
				if (word instanceof LsrGrammar.GramWordText) {
					LsrGrammar.GramWordText tempWord = (LsrGrammar.GramWordText) word;
					builder.append(' ').append(tempWord.getText()).append(' ');
				}
				if (word instanceof LsrGrammar.GramWordQuote) {
					LsrGrammar.GramWordQuote tempWord = (LsrGrammar.GramWordQuote) word;
					builder.append(' ')
							.append("$"
									+ tempWord.getKey().replace("<", "")
											.replace(">", "").replace("$", "name_"))
							.append(' ');
				}
			}
			builder.append(')');
		}
		builder.append("\r\n").append(";").append("\r\n").append("\r\n");
		StringBuilder gramSlot = new StringBuilder();
		int slotCount = 0;
		// Each lexicon gets a line "$name=@slotN@;" with N counting from 1 in map order, plus a
		// comment naming its slot file. The same order fills the comma-separated slot list, so the
		// Nth listed slot matches @slotN@.
		for (Map.Entry<String, String[]> slot : grammar.getLexcionsByName()
				.entrySet()) {
			int keyInt = Utils.getHashCode(slot.getValue());
			builder.append(String.format("$%s=@slot%s@;",
					slot.getKey().replace("<", "").replace(">", "").replace("$", "name_"),
					++slotCount));
			builder.append("/* " + "slot_" + keyInt + ".gram" + "*/");
			builder.append("\r\n");
			if (slotCount > 1) {
				gramSlot.append(',');
			}
			gramSlot.append(PRE + "slot_" + keyInt + ".gram");
		}

		// Collapses doubled spaces and spaces just inside parentheses before hashing, so the hash
		// and the file name reflect the text actually written.
		String mainContent = builder.toString().replace("  ", " ")
				.replace("( ", "(").replace(" )", ")");
		int indexHashCode = Utils.getHashCode(mainContent);
		// The index lists the main file first; with no lexicons the list ends with a trailing
		// comma.
		gramSlot.insert(0, PRE + "main_" + indexHashCode + ".gram,");
		File indexFile = new File(baseDir, PRE + "gram_" + indexHashCode
				+ ".index");
		saveFile(indexFile, gramSlot.toString());
		saveFile(new File(baseDir, PRE + "main_" + indexHashCode + ".gram"),
				mainContent);
		// Slot files are written in key order, but their names depend only on each lexicon's
		// content hash, so they match the names already put in the index.
		TreeMap<String, String[]> sortedMap = new TreeMap<String, String[]>(
				grammar.getLexcionsByName());
		for (Map.Entry<String, String[]> slot : sortedMap.entrySet()) {
			createGrammarSlot(baseDir, Utils.getHashCode(slot.getValue()) + "",
					slot.getValue());
		}
		return indexFile.getAbsolutePath();
	}

	/**
	 * Writes one slot grammar whose $main rule lists the non-empty lexicon entries as alternatives
	 * separated by " |". Lexicons with equal concatenated content get the same file name and
	 * overwrite it.
	 */
	private static String createGrammarSlot(final File baseDir, String key,
			String[] lexcions) throws IOException {
		int lineLength = 0;
		StringBuilder builder = new StringBuilder();
		builder.append("#ABNF 1.0 UTF-8;").append("\r\n");
		builder.append("language zh-cn;").append("\r\n");
		builder.append("mode voice;").append("\r\n");
		builder.append("root $basicCmd;").append("\r\n").append("\r\n").append("\r\n");
		builder.append("meta \"author\" is \"Lenovo\";").append("\r\n");
		builder.append("public $basicCmd=[$main];").append("\r\n");
		builder.append("").append("\r\n");
		builder.append("$main = ").append("\r\n");
		lineLength = lexcions.length;
		boolean written = false;
		for (int index = 0; index < lineLength; index++) {
			if (lexcions[index].length() != 0) {
				if (written) {
					builder.append(" |" + "\r\n");
				}
				builder.append(lexcions[index]).append("");
				written = true;
			}
		}
		builder.append(";").append("\r\n");
		int hashCode = Utils.getHashCode(lexcions);
		File slotFile = new File(baseDir, PRE + "slot_" + hashCode + ".gram");
		slotFile.getParentFile().mkdirs();
		saveFile(slotFile, builder.toString());
		return slotFile.getAbsolutePath();
	}

	/**
	 * Encodes the content as GBK and replaces any existing file; the stream is closed even if the
	 * write fails.
	 */
	private static void saveFile(File file, String content) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(content.getBytes("gbk"));
		} finally {
			fos.close();
		}
	}
}
