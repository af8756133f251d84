package com.syteza.notes.main.common.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.utils.Logger;

/**
 * Holder for the private "notes_pref" file. Every setter uses apply(), so a new value can be read
 * back at once while the disk write finishes in the background.
 */
public class ConfigManager {
	public static final int CTA_INIT = 0;
	public static final int CTA_NO_PASS = 1;
	public static final int CTA_PASS = 2;

	private static final String PREF_NAME = "notes_pref";
    public static final String PREF_KEY_CTA_DIALOG_SHOW = "pref_key_cta_dialog_show";
    public static final String PREF_KEY_CTA_STATUS = "pref_key_cta_status";
	public static final String PREF_KEY_IS_AUTO_SYNC = "pref_key_is_auto_sync";
	public static final String PREF_KEY_LAST_SERVER_FULL_SHOW_TIME = "pref_key_last_server_full_show_time";
    public static final String PREF_KEY_AUTO_SYNC_NOTES = "pref_key_auto_sync_notes";
	public static final String PREF_KEY_LAST_SYNC_TIME = "pref_key_last_sync_time";
	public static final String PREF_KEY_SYNC_ERROR_CODE = "pref_key_sync_error_code";
	public static final String PREF_KEY_AUTO_SYNC_ONLY_WLAN = "pref_key_auto_sync_only_wlan";
	public static final String PREF_KEY_NEED_SHOW_SYNC_DIALOG = "pref_key_need_show_sync_dialog";
	public static final String PREF_KEY_CANCEL_NEED_RESYNC = "pref_key_cancel_need_resync";
	public static final String PREF_KEY_IMAGESPAN_SIZE_TYPE = "PREF_KEY_IMAGESPAN_SIZE_TYPE";
	public static final String PREF_KEY_XLOG_SYNC_LAST_TIME = "pref_key_xlog_sync_last_time";

	private final SharedPreferences mSp;
	private static ConfigManager mInstance;

	/**
	 * The first caller's context creates the shared instance, and contexts passed on later calls
	 * are ignored. The constructor is public, so other instances can exist, but they all read the
	 * same file.
	 */
	public static ConfigManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ConfigManager(context);
		}
		return mInstance;
	}

	public ConfigManager(Context context) {
		// Keeping the application context stops this long-lived holder from holding on to an
		// Activity.
		mSp = context.getApplicationContext().getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * get the type of ImageSpan.
	 *
	 * @return the type of ImageSpan
	 */
	public int getImageSpanSizeType(){
		// The stored int must use the same numbering that type2Num produces, because the default
		// when nothing is stored comes from it.
		return mSp.getInt(PREF_KEY_IMAGESPAN_SIZE_TYPE, ImageSpan.ImageSpanSizeType.type2Num(ImageSpan.ImageSpanSizeType.DEFAULT));
	}

	/**
	 * Set the type of ImageSpan.
	 *
	 * @param position the type of ImageSpan
	 */
	public void setImageSpanSizeType(int position){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putInt(PREF_KEY_IMAGESPAN_SIZE_TYPE, position);
		edit.apply();
	}

	/**
	 * get the flag of show confirm dialog for auto sync notes when open the setting.
	 * @return true show dialog;false don't show
	 */
	public boolean getNeedShowSyncDialog(){
		return mSp.getBoolean(PREF_KEY_NEED_SHOW_SYNC_DIALOG,true);
	}

	/**
	 * @param auto true show dialog;false don't show
	 */
	public void setNeedShowSyncDialog(boolean auto){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean(PREF_KEY_NEED_SHOW_SYNC_DIALOG,auto);
		edit.apply();
	}

	/**
	 * @param auto true auto sync notes ,or not auto sync notes when login.
	 */
	public void setAutoSyncNotes(boolean auto){
        SharedPreferences.Editor edit = mSp.edit();
        edit.putBoolean(PREF_KEY_AUTO_SYNC_NOTES,auto);
        edit.apply();
    }

	/**
	 * get the flag of auto sync notes in only wlan environment. if true auto sync only wlan,or not auto sync only wlan.
	 * @return true or false
     */
	public boolean getAutoSyncOnlyWlan(){
		// Defaults to true, so the WLAN-only restriction applies until the user turns it off.
		return mSp.getBoolean(PREF_KEY_AUTO_SYNC_ONLY_WLAN,true);
	}

	/**
	 * @param auto true auto sync notes ,or not auto sync only wlan.
     */
	public void setAutoSyncOnlyWlan(boolean auto){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean(PREF_KEY_AUTO_SYNC_ONLY_WLAN,auto);
		edit.apply();
	}

	/**
	 * set the last sync time
	 *
	 * @param time the last sync time
	 */
	public void setLastSyncTime(String time){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putString(PREF_KEY_LAST_SYNC_TIME,time);
		edit.apply();
	}
	public String getLastSycnTime(){
		// Returns an empty string if no sync time has ever been stored.
		return mSp.getString(PREF_KEY_LAST_SYNC_TIME, "");
	}

	public long getLastServerFullShowTime(){
		return mSp.getLong(PREF_KEY_LAST_SERVER_FULL_SHOW_TIME, 0);
	}

	public void setLastServerFullShowTime(long time){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putLong(PREF_KEY_LAST_SERVER_FULL_SHOW_TIME,time);
		edit.apply();
	}

	/**
	 * get the last sync error code
	 *
	 * @return error code, 0 if none was stored
	 */
	public int getSyncErrorCode(){
		return mSp.getInt(PREF_KEY_SYNC_ERROR_CODE, 0);
	}

	/**
	 * set the last sync error code
	 * @param code the sync error code
	 */
	public void setSyncErrorCode(int code){
		SharedPreferences.Editor edit = mSp.edit();
		edit.putInt(PREF_KEY_SYNC_ERROR_CODE,code);
		edit.apply();
	}
	/**
	 * record whether the user select auto sync
	 *
	 * @return whether the user check auto sync flag
	 */
	public boolean getIsAutoSync() {
		// Defaults to true until the user makes a choice.
		return mSp.getBoolean(PREF_KEY_IS_AUTO_SYNC, true);
	}

	/**
	 * set whether the user select auto sync
	 *
	 * @param isAutoSync whether the user select auto sync flag
	 */
	public void setIsAutoSync(boolean isAutoSync) {
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean(PREF_KEY_IS_AUTO_SYNC, isAutoSync);
		edit.apply();
	}
	/**
	 * This reads PREF_KEY_CTA_STATUS, not PREF_KEY_CTA_DIALOG_SHOW. The value is one of the CTA_*
	 * constants, and it is CTA_INIT until something is stored.
	 */
	public int getCtaDialogShow() {
		return mSp.getInt(PREF_KEY_CTA_STATUS, CTA_INIT);
	}
	public void setCtaDialogShow(int ctaDialogShow) {
		SharedPreferences.Editor edit = mSp.edit();
		edit.putInt(PREF_KEY_CTA_STATUS, ctaDialogShow);
		edit.apply();
	}

    /**
     * Reads the value of the old key {@link ConfigManager#PREF_KEY_CTA_DIALOG_SHOW};
     * {@link ConfigManager#getCtaDialogShow()} reads the current one.
     * @return true or false or null
     */
	public Boolean getOldCtaDialogShow() {
		// Checking contains first lets the caller tell a key that was never stored (null) from a
		// stored false. Callers must check for null before unboxing.
		if (mSp.contains(PREF_KEY_CTA_DIALOG_SHOW))
            return mSp.getBoolean(PREF_KEY_CTA_DIALOG_SHOW, false);
		return null;
	}

	/**
	 * Removes the old key {@link ConfigManager#PREF_KEY_CTA_DIALOG_SHOW}.
	 */
	public void deleteOldCtaDialogShow() {
		// A failure here is only logged. The old key may then stay, and getOldCtaDialogShow keeps
		// returning a value.
		try {
			mSp.edit().remove(PREF_KEY_CTA_DIALOG_SHOW).apply();
		} catch (Exception e) {
			Logger.e("fail to remove PREF_KEY_CTA_DIALOG_SHOW");
		}
	}

	/**
	 * @param needResync mark whether to continue synchronizing
	 */
	public void setCancelNeedResync(boolean needResync) {
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean(PREF_KEY_CANCEL_NEED_RESYNC, needResync);
		edit.apply();
	}

	/**
	 * @return mark whether to continue synchronizing
	 */
	public boolean getCancelNeedResync(){
		return mSp.getBoolean(PREF_KEY_CANCEL_NEED_RESYNC, false);
	}

	public long getXlogSyncLastTime() {
		return mSp.getLong(PREF_KEY_XLOG_SYNC_LAST_TIME, 0);
	}

	public void setXlogSyncLastTime(long time) {
		SharedPreferences.Editor edit = mSp.edit();
		edit.putLong(PREF_KEY_XLOG_SYNC_LAST_TIME, time);
		edit.apply();
	}

	/**
	 * notes is allowed to access network.
	 *
	 * @return {@link ConfigManager#CTA_PASS}: true <br/>
     * {@link ConfigManager#CTA_NO_PASS} & {@link ConfigManager#CTA_INIT}: false
     */
    public boolean getInternetAccess() {
        // Only a stored CTA_PASS grants access. An unset key, CTA_INIT, CTA_NO_PASS or any other
        // int gives false.
        return mSp.getInt(PREF_KEY_CTA_STATUS, CTA_INIT) == CTA_PASS;
    }
}
