/*
 * Looks up bank SMS rules in a read-only SQLite file kept in the app's files directory, and swaps
 * that file for a newer one when asked. A rule query builds an id cursor, turns each row into a
 * BankRule, decodes its regex and fills {tN} placeholders through a nested lookup in a second
 * table. The busy, replacing and needsReplace flags are shared by the synchronized methods. They
 * make queries return null during a swap and push a swap that is requested mid-query to the end of
 * that query.
 */
package com.valvario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.utils.TedSDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsRuleDatabase {
    private static final String TAG = "la";
    /**
     * Opened lazily by getDatabase and closed before each file swap; it is reopened on next use.
     */
    private SQLiteDatabase database;
    private String dbName;
    /**
     * Name of the pending file; when it exists, replaceDatabase renames it over dbName.
     */
    private String tempDbName;
    private Context context;
    /**
     * Set by setNeedsReplace and cleared only after a rename succeeds in applyPendingReplace, so a
     * failed swap is tried again after the next query.
     */
    private boolean needsReplace = false;
    /**
     * True only while replaceDatabase runs; any query that sees it returns null.
     */
    private boolean replacing = false;
    /**
     * True while a query holds the database, so setNeedsReplace leaves the swap to the end of that
     * query.
     */
    private boolean busy = false;

    public SmsRuleDatabase(Context context, String name, String tempName) {
       this.context = context;
       dbName = name;
       tempDbName = tempName;
        // A temp file left from earlier is moved into place before any query runs.
        checkTempDatabase();
    }

    private void checkTempDatabase() {
        if (!TextUtils.isEmpty(getTempDbName())) {
            File file = new File(context.getFilesDir(), getTempDbName());
            if (file != null && file.exists()) {
                replaceDatabase();
            }
        }
    }

    /**
     * Returns null while a swap runs or when the query throws; a null or empty id list gives an
     * empty list. Each id is written into the SQL text unquoted. After the cursor closes, any swap
     * requested in the meantime is applied.
     */
    public synchronized List<BankRule> queryByIds(List<String> ids) {
        if (replacing) {
            return null;
        }
        busy = true;
        List<BankRule> rules = null;

        Cursor cursor = null;
        try {
            cursor = buildIdCursor(ids);
            rules = parseCursor(cursor, true);
        } catch (Exception e) {
            TedSDKLog.e(SmsRuleDatabase.TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        // Cleared before applyPendingReplace so the swap is no longer held back.
        busy = false;
        applyPendingReplace();
        return rules;
    }

    /**
     * A null or empty cursor gives an empty list, never null. decode controls whether the regex column
     * is decoded and expanded.
     */
    public List<BankRule> parseCursor(Cursor cursor, boolean decode) {
        List<BankRule> arrayList = new ArrayList();
        if (!(cursor == null || cursor.getCount() <= 0)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                arrayList.add(readRule(cursor, decode));
                cursor.moveToNext();
            }
        }
        return arrayList;
    }

    /**
     * Maps the current row of the service table to a BankRule without moving the cursor; an id
     * that is not an integer is logged and stored as 0.
     */
    private BankRule readRule(Cursor cursor, boolean decode) {
        BankRule bankRule = new BankRule();
        String idText = cursor.getString(cursor.getColumnIndex("b_id"));
        try {
            bankRule.id = Integer.parseInt(idText);
        } catch (NumberFormatException unused) {
            TedSDKLog.e(TAG, "Parse Int Error, origin string is" + idText);
            bankRule.id = 0;
        }
        String storedRegex = cursor.getString(cursor.getColumnIndex("b_regex"));
        // Stored regexes are masked; decode them and expand {tN} placeholders
        bankRule.regex = decode ? replacePlaceholders(StringDecryptor.decrypt(storedRegex, DataBus.FILE_MASK)) : storedRegex;
        bankRule.number = cursor.getString(cursor.getColumnIndex("b_number"));
        bankRule.jsonString = cursor.getString(cursor.getColumnIndex("b_json_string"));
        bankRule.keys = cursor.getString(cursor.getColumnIndex("b_keys"));
        bankRule.type = cursor.getString(cursor.getColumnIndex("b_type"));
        bankRule.showType = cursor.getInt(cursor.getColumnIndex("b_show_type"));
        bankRule.cardTitle = cursor.getString(cursor.getColumnIndex("b_card_title"));
        bankRule.cardSubtitle = cursor.getString(cursor.getColumnIndex("b_card_subtitle"));
        return bankRule;
    }

    /**
     * Returns text unchanged when it has no {tN} tokens or the lookup yields null or nothing.
     * Otherwise every occurrence of each found token is replaced: a{t1}b{t1}, with {t1} mapped to
     * X, becomes aXbX. Tokens missing from the table stay as they are.
     */
    private String replacePlaceholders(String text) {
        Set<String> placeholders = extractPlaceholders(text);
        if (placeholders == null) {
            return text;
        }
        // Runs inside the caller's rule query, so queryKnowledgePoints finds busy already true.
        Map<String, String> knowledgePoints = queryKnowledgePoints(placeholders);
        if (knowledgePoints == null || knowledgePoints.size() == 0) {
            return text;
        }
        for (Map.Entry<String, String> entry : knowledgePoints.entrySet()) {
            text= text.replace(entry.getKey(), entry.getValue());
        }
        placeholders.clear();
        return text;
    }

    /**
     * Collects distinct tokens and returns null rather than an empty set; for example
     * {t3}x{t3}{t10} gives the two tokens {t3} and {t10}.
     */
    private static Set<String> extractPlaceholders(String text) {
        Set<String> hashSet = new HashSet();
        Matcher matcher = Pattern.compile("\\{t\\d+\\}").matcher(text);
        while (matcher.find()) {
            String group = matcher.group(0);
            if (group != null) {
                hashSet.add(group);
            }
        }
        if (hashSet.size() <= 0) {
            return null;
        }
        return hashSet;
    }

    /**
     * Maps each wildcard token to its decoded value from the knowledge_point table. Returns null
     * during a swap or when the query throws, and an empty map when the table is missing.
     */
    public synchronized Map<String, String> queryKnowledgePoints(Set<String> set) {
        if (this.replacing) {
            return null;
        }
        // Saves the caller's busy state. When nested in a rule query, busy stays true afterwards
        // and the pending swap is left to the outer query, so the file is not replaced while the
        // outer cursor is still open.
        boolean wasBusy = this.busy;
        this.busy = true;
        Map<String, String> map = null;
        Cursor cursor = null;
        try {
            cursor = buildColumnCursor(set, "b_wildcard", "knowledge_point");
            map = parseKnowledgeMap(cursor, true);
        } catch (Exception e) {
            TedSDKLog.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        this.busy = wasBusy;
        if (!wasBusy) {
            applyPendingReplace();
        }
        return map;
    }

    /**
     * Returns the first decoded rule for id, or null when no row matches, a swap is running or the
     * query throws.
     */
    public synchronized BankRule queryRuleById(int id) {
        if (this.replacing) {
            return null;
        }
        this.busy = true;
        BankRule bankRule = null;
        Cursor cursor = null;
        try {
            cursor = buildIdArrayCursor(new int[]{id});
            List rules = parseCursor(cursor, true);
            if (!(rules == null || rules.size() <= 0)) {
                bankRule = (BankRule) rules.get(0);
            }
        } catch (Exception e) {
            TedSDKLog.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        this.busy = false;
        applyPendingReplace();
        return bankRule;
    }

    /**
     * Builds SELECT * FROM service WHERE b_id in (...) from the ids; returns null for a null or
     * empty list or when rawQuery throws.
     */
    private Cursor buildIdCursor(List<String> list) {
        Cursor cursor = null;
        if (list != null && list.size() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("b_id");
            stringBuffer.append(" in (");
            String[] strArr = new String[list.size()];
            strArr = list.toArray(strArr);
            StringBuilder stringBuilder = new StringBuilder();

            for (int index = 0; index < strArr.length; index++) {
                stringBuilder.append(strArr[index]);
                if (index != strArr.length - 1) {
                    stringBuilder.append(",");
                }
            }

            stringBuffer.append(stringBuilder);
            stringBuffer.append(")");
            // Keep the rows in the order the ids were given
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // INSTR finds ',' || b_id || ',' inside the comma-wrapped list, which gives each
                // row its list position. Ids 3,1,2 make ',3,1,2,', where b_id 3 sits at 1, 1 at 3
                // and 2 at 5, so rows return as 3,1,2. The wrapping commas keep 1 from matching
                // inside 12. Below Lollipop no ORDER BY is added.
                stringBuffer.append(" ORDER BY INSTR ( ',").append(stringBuilder).append(",', ',' || ").append("b_id").append(" || ',')");
            }

            String sql;
            try {
                sql = "SELECT * FROM service WHERE " + stringBuffer.toString();
                cursor = getDatabase().rawQuery(sql, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Selects the rows of table whose column equals any value in set, binding one ? argument per
     * element. Returns null for a null or empty set, a missing table or a failed query.
     */
    private Cursor buildColumnCursor(Set<String> set, String column, String table) {
        Cursor cursor = null;
        if (set != null && set.size() != 0) {
            if (!hasTable(table)) {
                return null;
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(column).append(" in (");
            String[] strArr = new String[set.size()];
            strArr = set.toArray(strArr);
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < strArr.length; index++) {
                stringBuilder.append("?");
                if (index != strArr.length - 1) {
                    stringBuilder.append(",");

                }
            }
            stringBuffer.append(stringBuilder).append(")");

            String sql;
            try {
                sql = "SELECT * FROM " + table + " WHERE " + stringBuffer.toString();
                cursor = getDatabase().rawQuery(sql, strArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Builds the same service query as buildIdCursor, but from int ids.
     */
    private Cursor buildIdArrayCursor(int[] ids) {
        Cursor cursor = null;
        if (ids != null && ids.length != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("b_id");
            stringBuffer.append(" in (");
            StringBuilder stringBuilder = new StringBuilder();

            for (int index = 0; index < ids.length; index++) {
                stringBuilder.append(ids[index]);
                if (index != ids.length - 1) {
                    stringBuilder.append(",");
                }
            }

            stringBuffer.append(stringBuilder);
            stringBuffer.append(")");
            // Keep the rows in the order the ids were given
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Orders by where b_id's text first occurs in the plain id list; for example ids
                // {7} give ORDER BY INSTR ( '7', b_id).
                stringBuffer.append(" ORDER BY INSTR ( '").append(stringBuilder).append("', ").append("b_id").append(")");
            }

            String sql;
            try {
                sql = "SELECT * FROM service WHERE " + stringBuffer.toString();
                cursor = getDatabase().rawQuery(sql, null);
            } catch (Exception e) {
                // The stack trace is printed only when DebugFlags.enabled is set.
                if (DebugFlags.enabled) {
                    e.printStackTrace();
                }
            }
        }
        return cursor;
    }

    /**
     * Opens the file read-only on first use, and again after closeDatabase, which leaves the field
     * set but closed.
     */
    private SQLiteDatabase getDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = SQLiteDatabase.openDatabase(new File(context.getFilesDir(), getDbName()).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return this.database;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void closeDatabase() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    /**
     * Runs at the end of a query; needsReplace stays set when no temp file exists or the rename
     * fails, so the next query tries again.
     */
    private void applyPendingReplace() {
        if (this.needsReplace && replaceDatabase()) {
            this.needsReplace = false;
        }
    }

    /**
     * Records the request and swaps at once when no query is marked busy; otherwise the end of the
     * running query applies it.
     */
    public synchronized void setNeedsReplace(boolean pending) {
        needsReplace = pending;
        if (!busy) {
            replaceDatabase();
        }
    }

    // Moves the pending database file over the active one
    private boolean replaceDatabase() {
        Log.d("SmsCorerDB", "replaceDatabase");
        // Closed first so no handle stays on the old file; the next getDatabase call opens
        // whatever file now has dbName.
        closeDatabase();
        replacing = true;
        File file = new File(context.getFilesDir(), getTempDbName());
        boolean replaced = file != null && file.exists();
        if (replaced) {
            // renameTo reports failure as false, leaving the active file in place; the method
            // returns true only when the temp file existed and the rename succeeded.
            replaced = file.renameTo(new File(context.getFilesDir(), getDbName()));
        }
        replacing = false;
        return replaced;
    }

    protected String getDbName() {
        return dbName;
    }

    protected String getTempDbName() {
        return tempDbName;
    }

    /**
     * Matches sqlite_master by name, so any schema object with that name counts; a failed query is
     * logged and reads as false.
     */
    public boolean hasTable(String name) {
        Cursor cursor;
        String sql = "select * from sqlite_master where name=?";
        cursor = null;

        boolean found = false;
        try {
            cursor = getDatabase().rawQuery(sql, new String[]{name});
            if (cursor != null && cursor.getCount() != 0) {
                found = true;
            }
        } catch (Exception e) {
            TedSDKLog.e(TAG, e.getMessage());
        }
        finally {  closeCursor(cursor);
        }
        return found;
    }

    /**
     * Keys are the raw b_wildcard values, and only the b_knowledge_point value is decoded. A
     * repeated wildcard keeps the last row's value, and a null or empty cursor gives an empty map.
     */
    public Map<String, String> parseKnowledgeMap(Cursor cursor, boolean decode) {
        Map<String, String> hashMap = new HashMap();
        if (!(cursor == null || cursor.getCount() <= 0)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String wildcard = cursor.getString(cursor.getColumnIndex("b_wildcard"));
                String knowledgePoint = cursor.getString(cursor.getColumnIndex("b_knowledge_point"));
                if (decode) {
                    knowledgePoint = StringDecryptor.decrypt(knowledgePoint, DataBus.FILE_MASK);
                }
                hashMap.put(wildcard, knowledgePoint);
                cursor.moveToNext();
            }
        }
        return hashMap;
    }
}
