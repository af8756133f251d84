/*
 * Keeps a set of rule data files in the app's files folder and builds a keyword parser and a rule
 * database from them. attach stores the context, copies the default config, primary, engine and
 * secondary files out of the assets, then creates the engine. start then builds the parser from
 * three of those paths, so attach must run first; without a context the build fails inside a catch
 * and the parser stays null. As a download callback, the class asks for three ".updater" files
 * and, when some arrive, rebuilds the parser or marks the engine for replacement, then tells the
 * update listener.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.utils.TedSDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AssetUpdater implements UpdateDownloadManager.FileListCallback {

	private static final String TAG = "oa";
	protected Context context;
	/**
	 * Set only by loadParser; while it is null, runParse returns an empty list.
	 */
	protected LineIndex parser;
	/**
	 * Created in attach, and applyEngineUpdate dereferences it, so attach must precede any
	 * onFilesReady that reports the engine file.
	 */
	protected SmsRuleDatabase engine;
	private SmsParserEngine.OnUpdateListener updateListener;

	protected abstract String getPrimaryName();

	protected abstract String getSecondaryName();

	protected abstract String getEngineName();

	/**
	 * Maps a data-file name to the name it is shipped under in the assets; loadResources empties
	 * it.
	 */
	private final java.util.Map<String, String> registeredFiles = new java.util.HashMap<>();

	/**
	 * Registers the data files a parser reads besides its three named ones.
	 */
	protected void loadResources() {
		registeredFiles.clear();
	}

	/**
	 * A data file the parser reads, and the file it is shipped as when not shipped under its own
	 * name.
	 */
	protected void registerFile(String name, String shippedName) {
		registeredFiles.put(name, shippedName);
	}

	/**
	 * The path of a registered data file, copied out of the assets when it is not in the files
	 * folder yet; null when it is shipped under neither name.
	 */
	protected String readAssetText(String name) {
		// Null both when there is no context and when the name was never registered.
		if (context == null || !registeredFiles.containsKey(name)) {
			return null;
		}
		// The file's own name is tried first, then its shipped name; e.g. after
		// registerFile("a.dat", "a.bin") with only a.bin available, the path returned is the one
		// ending in a.bin.
		copyAssetIfMissing(name, context);
		String path = getFilePath(name);
		if (path == null) {
			copyAssetIfMissing(registeredFiles.get(name), context);
			path = getFilePath(registeredFiles.get(name));
		}
		return path;
	}

	protected String getDefaultConfigName() {
		return "sms_standard_parser.conf";
	}

	/**
	 * The parser is built from files under the context stored by attach.
	 */
	public void start(Context context) {
		loadParser();
	}

	public void setUpdateListener(SmsParserEngine.OnUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	private void createEngine() {
		// The engine gets its file name and that name plus ".updater", or null when the engine
		// name is empty.
		engine = new SmsRuleDatabase(context, getEngineName(), getEngineUpdaterName());
	}

	private void loadParser() {
		try {
			// Downloaded ".updater" copies are first renamed to the plain names, so the parser
			// reads the newest data.
			migrateOldFiles();
			// A missing file gives a null path, which is handed to LineIndex as is.
			parser = new LineIndex(
					getFilePath(getDefaultConfigName()),
					getFilePath(getPrimaryName()),
					getFilePath(getSecondaryName()));
		} catch (Exception e) {
			// On failure the field keeps its previous parser, or null.
			e.printStackTrace();
		}
	}

	public void attach(Context context) {
		this.context = context;
		if (this.context != null)
			copyAssetsIfNeeded(context);
		createEngine();
	}

	private void copyAssetsIfNeeded(Context context) {
		if (context == null)
			return;
		copyAssetIfMissing(getDefaultConfigName(), context);
		copyAssetIfMissing(getPrimaryName(), context);
		copyAssetIfMissing(getEngineName(), context);
		copyAssetIfMissing(getSecondaryName(), context);
	}

	private void copyAssetIfMissing(String name, Context context) {
		// A file is copied again, even if present, when the asset version check reports a newer
		// version, so a shipped update replaces the stored copy.
		if (!new File(context.getFilesDir(), name).exists() ||
				AssetsVersionCompare.isNewVersion(context, 4)) {
			if (DebugFlags.enabled)
				DebugLog.log(name);
			AssetsHelper.moveAssetsFile(context, name, context.getFilesDir().getAbsolutePath());
			if (DebugFlags.enabled)
				DebugLog.log(name);
		}
	}

	/**
	 * Null for an absent file is what readAssetText uses to fall back to the shipped name; throws
	 * when context is null.
	 */
	protected String getFilePath(String name) {
		File file = new File(context.getFilesDir(), name);
		if (file.exists())
			return file.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Takes the sender address before the body. The stage marks run only in debug builds and
	 * depend on the concrete subclass.
	 */
	protected List<String> runParse(String address, String body) {
        if (DebugFlags.enabled) {
            if (this instanceof SmsBubbleRepository)
                PerformanceTimer.markStageG();
            else if (this instanceof SmsCardRepository)
                PerformanceTimer.markStageO();
        }
        List<String> res =  new ArrayList<String>(1);
        try {
            // A null parser or a thrown search leaves res as an empty list.
            if (parser != null) {
                res =  parser.search(address, body);
            }
        } catch (Exception e) {
            if (DebugFlags.enabled)
                e.printStackTrace();
        }
        if (DebugFlags.enabled) {
            if (this instanceof SmsBubbleRepository)
                PerformanceTimer.markStageH();
            else if (this instanceof SmsCardRepository)
                PerformanceTimer.markStageT();
        }
        return res;
    }

    protected String getEngineUpdaterName() {
    	// A null here puts a null entry into getUrls, and onFilesReady then only matches a null
    	// file name.
    	return !TextUtils.isEmpty(getEngineName()) ? getEngineName() + ".updater" : null;
	}

	private String getPrimaryUpdaterName() {
        // E.g. a primary name "x" gives "x.updater", which migrateOldFiles later renames back to
        // "x".
        return getPrimaryName() + ".updater";
    }

    private String getSecondaryUpdaterName() {
        return getSecondaryName() + ".updater";
    }

    @Override
	public List<String> getUrls() {
		// Three entries, always in this order: primary, secondary, engine updater names.
		List<String> urls = new ArrayList<>(3);
		urls.add(getPrimaryUpdaterName());
		urls.add(getSecondaryUpdaterName());
		urls.add(getEngineUpdaterName());
		return urls;
	}

	@Override
	public void onFilesReady(List<UpdateFileItem> fileItems) {
		TedSDKLog.d(TAG, "onFileDownloadCompleted");
		// A null or empty list changes nothing and does not notify.
		if (fileItems == null || fileItems.size() == 0)
			return;
		boolean isParserUpdated = false;
		boolean isEngineUpdated = false;
		List<String> files = new ArrayList<>(fileItems.size());
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Download Files: ");
		for (UpdateFileItem fileItem : fileItems) {
			files.add(fileItem.getFileName());
			stringBuilder.append(fileItem.getFileName()).append("\t");
		}
		TedSDKLog.d(TAG, stringBuilder.toString());
		// Either parser file causes a single reload; the listener is notified once, even when
		// parser and engine both changed.
		if (files.contains(getPrimaryUpdaterName()) || files.contains(getSecondaryUpdaterName())) {
			reloadParser();
			isParserUpdated = true;
		}
		if (files.contains(getEngineUpdaterName())) {
			applyEngineUpdate();
			isEngineUpdated = true;
		}
		if (isParserUpdated || isEngineUpdated) {
			if (updateListener != null)
				updateListener.onDataUpdated();
		}
	}

	/**
	 * Marks the engine source to be replaced by the downloaded file.
	 */
	protected void applyEngineUpdate() {
    	// Only sets a flag; the replacement itself is left to the engine.
    	engine.setNeedsReplace(true);
	}

	protected void reloadParser() {
    	TedSDKLog.d(TAG, "Reload AC Start..");
		// loadParser runs migrateOldFiles first, so newly downloaded files are moved into place
		// before the rebuild.
		loadParser();
		TedSDKLog.d(TAG, "Reload AC End..");
	}

	/**
	 * False when the source is absent or renameTo fails.
	 */
	private static boolean renameFile(Context context, String fileName, String newName) {
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			File newFile = new File(context.getFilesDir(), newName);
			return file.renameTo(newFile);
		}
		return false;
	}

	protected void migrateOldFiles() {
    	// Only the primary and secondary files are migrated; the engine's updater file is left for
    	// the engine.
    	if (new File(context.getFilesDir(), getPrimaryUpdaterName()).exists())
    		renameFile(context, getPrimaryUpdaterName(), getPrimaryName());
    	if (new File(context.getFilesDir(), getSecondaryUpdaterName()).exists())
    		renameFile(context, getSecondaryUpdaterName(), getSecondaryName());
	}

	protected void deleteStaleFile(String expectedFileName, String staleFileName) {
		File staleFile = new File(context.getFilesDir(), staleFileName);
		// The stale copy is deleted only when the expected file exists, so one copy always
		// remains; a lone stale file is kept.
		if (staleFile.exists()) {
			File expectedFile = new File(context.getFilesDir(), expectedFileName);
			if (expectedFile.exists())
				staleFile.delete();
		}
	}
}
