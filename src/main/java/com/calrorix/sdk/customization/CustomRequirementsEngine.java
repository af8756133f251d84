/*
 * Loads a JSON rule file and turns configured actions into Intents that it can launch. A lazily
 * created singleton reads the default config once, keeping its positive "version" (else -1) and a
 * CustomIntentParser built from the text. getCustomIntent and doCustomActivity delegate to that
 * parser. checkIfValidConfigFile tests whether a candidate file fits this device model and is
 * newer than the loaded one, and reloadCustomConfig swaps in a fresh instance so later getEngine
 * calls see the new file.
 */
package com.calrorix.sdk.customization;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.valvario.CustomIntentParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequirementsEngine {

    public static final String CUSTOM_CONFIG_FILE_NAME = "tedcustom.cfg";
    private static final String TAG = CustomRequirementsEngine.class.getSimpleName();
    /**
     * Shared engine created by getEngine and replaced by reloadCustomConfig; its instance fields
     * are set only in the constructor.
     */
    private static CustomRequirementsEngine instance;
    /**
     * Null when the default config is missing or empty, which makes getCustomIntent return null.
     */
    private CustomIntentParser config;
    private Context context;

    private int version = -1;

    private CustomRequirementsEngine(Context context) {
        this.context = context;
        // A null path makes readConfigFile open the latest tedcustom.cfg through NovoFileUtil
        // instead of a given file path.
        String strConfig = readConfigFile(context, null);
        this.version = parseVersion(strConfig);
        if (!TextUtils.isEmpty(strConfig)) {
            this.config = new CustomIntentParser(strConfig);
        }
    }

    public static void init(Context context) {
        // Skips a null context so the constructor does not run without one; getEngine itself makes
        // no such check.
        if (instance == null && context != null) {
            getEngine(context);
        }
    }

    public static synchronized CustomRequirementsEngine getEngine(Context context) {
        if (instance == null) {
            instance = new CustomRequirementsEngine(context);
        }
        return instance;
    }

    /**
     * Same parsing as parseVersion but for an explicit path: a missing key, a non-positive value,
     * an unreadable file or bad JSON all yield -1.
     */
    public static int getVersionCodeFromPath(Context context, String configPath) {
        String strRuleOption = readConfigFile(context, configPath);
        int version = -1;
        if (!TextUtils.isEmpty(strRuleOption)) {
            try {
                JSONObject jsonObject = new JSONObject(strRuleOption);
                if (jsonObject.has("version")) {
                    version = jsonObject.getInt("version");
                    if (version <= 0) {
                        version = -1;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "can not get version number!");
            }
        }
        return version;
    }

    /**
     * The model test is substring matching on the raw "model" string, e.g. "EXCEPT A10,B20" with
     * mobileVersion "A10" gives false, and "A1" also matches inside "A10". An empty mobileVersion
     * or an absent model skips the test.
     */
    public boolean checkIfValidConfigFile(String configPath, String mobileVersion) {
        String strRuleOption = readConfigFile(this.context, configPath);
        int configVersion = parseVersion(strRuleOption);
        boolean result = true;
        if (!TextUtils.isEmpty(mobileVersion)) {
            String validVersion = getValidMobileVersion(strRuleOption);
            if (!TextUtils.isEmpty(validVersion)) {
                // "EXCEPT" lists the models the config must not apply to
                if (validVersion.startsWith("EXCEPT")) {
                    result = !validVersion.contains(mobileVersion);
                } else {
                    result = validVersion.contains(mobileVersion);
                }
            }
        }
        // The file must also be strictly newer than the loaded config. With no config loaded (-1),
        // a file of version 3 passes, while an unreadable candidate gives -1 and fails.
        return result && version < configVersion;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the "model" value, or null when the text is empty, is not JSON, lacks the key or
     * holds an empty string.
     */
    public String getValidMobileVersion(String strConfig) {
        String version = null;
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(strConfig);
                if (jsonObject.has("model")) {
                    version = jsonObject.getString("model");
                    if (TextUtils.isEmpty(version)) {
                        version = null;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "cannot get valid mobile version!");
            }
        }
        return version;
    }

    public Intent getCustomIntent(int action) {
        return getCustomIntent(action, null);
    }

    public Intent getCustomIntent(int action, Intent inputIntent) {
        if (config == null) {
            return null;
        }
        return config.getCustomIntent(action, inputIntent);
    }

    /**
     * Starts the configured intent with the given context, or with the one captured at
     * construction when that is null. Returns true only after startActivity returns; the callback
     * runs when no intent is configured or starting throws.
     */
    public boolean doCustomActivity(Context context, int action, Intent inputIntent,
                                    CustomExceptionCallback exceptionCallback) {
        Intent intent = getCustomIntent(action, inputIntent);
        if (intent != null) {
            try {
                if (context == null) {
                    this.context.startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                if (exceptionCallback != null) {
                    exceptionCallback.doCallback();
                }
            }
        } else {
            if (exceptionCallback != null) {
                exceptionCallback.doCallback();
            }
        }
        return false;
    }

    /**
     * Returns the whole file with its line breaks removed, or null when no stream opens or any
     * exception occurs. Each failure is only logged.
     */
    private static String readConfigFile(Context context, String configPath) {
        String ruleOption = null;
        InputStream in = null;
        BufferedReader br = null;
        try {
            if (TextUtils.isEmpty(configPath)) {
                in = NovoFileUtil.openLatestInputFile(context, CUSTOM_CONFIG_FILE_NAME);
            } else {
                in = new FileInputStream(new File(configPath));
            }
            if (in != null) {
                br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                ruleOption = sb.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "config file not found!");
        } catch (IOException e) {
            Log.e(TAG, "open config file error!");
        } catch (Exception e) {
            Log.e(TAG, "get config error! " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close config file error!");
            }
        }

        return ruleOption;
    }

    /**
     * Reads a positive "version" key; every other case, including parse errors, returns -1 so
     * callers compare against a single sentinel.
     */
    private static int parseVersion(String strConfig) {
        int version = -1;
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(strConfig);
                if (jsonObject.has("version")) {
                    version = jsonObject.getInt("version");
                    if (version <= 0) {
                        version = -1;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "can not get version number!");
            }
        }
        return version;
    }

    // called when the custom activity cannot be started
    public interface CustomExceptionCallback {
        void doCallback();
    }


    /**
     * reload the latest custom_config
     */
    public static synchronized void reloadCustomConfig(Context context) {
        if (context == null) {
            return;
        }
        try {
            // On failure the exception is dropped and the previous instance stays in use. Callers
            // of getEngine afterwards get the new instance, but references already held keep the
            // old config.
            instance = new CustomRequirementsEngine(context);
        } catch (Exception e) {
        }
    }
}
