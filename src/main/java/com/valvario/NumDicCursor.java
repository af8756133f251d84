/*
 * Wraps a database table and, for the table named num, fills gaps in phone-mark lookups from the
 * offline dictionary in NumDicManager. A single-number query whose first row has an empty column 0
 * is answered from the dictionary. In a phone in(...) query, each row and each number with no row
 * is checked the same way. Dictionary text is encrypted by NumCipher into column 0 of a
 * MatrixCursor made of the projection plus type, name and msg, and the replaced table cursor is
 * closed. After disable(), new instances skip dictionary setup and every query returns the plain
 * table cursor.
 */
package com.valvario;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.netparser.NetEnv;

import java.util.ArrayList;
import java.util.Arrays;

public class NumDicCursor
		extends DbTable
{
	private static final String TAG = "vw";

	private static final boolean debug = NetEnv.DEBUG;

	/**
	 * Static, so disable() also affects instances already built.
	 */
	private static boolean disabled = false;

	private String dicName;

	public static void disable()
	{
		disabled = true;
	}

	public NumDicCursor(Context context, SQLiteOpenHelper openHelper, String dicName)
	{
		super(openHelper, dicName);
		if(disabled)
			return;
		// Stays null for an instance built while disabled, so neither special query form matches
		// on it.
		this.dicName = dicName;
		long initStartTime = System.currentTimeMillis();
		// Dictionary setup runs on each construction; its duration is logged only when
		// NetEnv.DEBUG is set.
		NumDicManager.init(context);
		long initEndTime = System.currentTimeMillis();
		if(debug)
		{
			Log.d(TAG, "-------------------------------------------------");
			Log.d(TAG, "NumDic init cost: " + (initEndTime - initStartTime));
			Log.d(TAG, "-------------------------------------------------");
		}
	}

	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs,
												String sortOrder)
	{
		boolean isPhoneQuery = isPhoneQuery(projection, selection, selectionArgs);
		String[] notPhoneSelectionArg = selectionArgs;
		// A single-phone query carries the data type as its second argument. That argument is read
		// below instead of being bound, so only the phone is passed to the table query.
		if(isPhoneQuery)
			notPhoneSelectionArg = new String[]{selectionArgs[0]};
		Cursor cursor = super.query(projection, selection, notPhoneSelectionArg, sortOrder);
		if(disabled)
		{
			return cursor;
		}
		if(selectionArgs != null && selectionArgs.length > 0)
		{
			if(isPhoneQuery)
			{
				// Stays 3 if the second argument is not an integer; the parse failure is only
				// logged.
				int datatype = 3;
				if(selectionArgs.length >= 2)
				{
					try
					{
						datatype = Integer.parseInt(selectionArgs[1]);
					}
					catch(NumberFormatException e)
					{
						AppLog.error(TAG, "Convert data type to integer failed.");
					}
				}
				cursor = recognizeNumber(projection, selectionArgs[0], datatype, cursor);
			}
			else if(isPhoneInQuery(projection, selection))
			{
				cursor = appendListNumbers(projection, selection, cursor);
			}
		}
		return cursor;
	}

	private Cursor recognizeNumber(String[] projection, String phone, int dataType, Cursor cursor)
	{
		boolean empty = true;
		if(cursor != null)
			empty = !cursor.moveToFirst();
		// A non-empty column 0 means the table already has a mark, so the table cursor is returned
		// and the dictionary is not asked.
		if(!empty && !TextUtils.isEmpty(cursor.getString(0)))
		{
			if(debug)
			{
				Log.d(TAG, "-------------------------------------------------");
				Log.d(TAG, "the number has been recognized.");
				Log.d(TAG, "-------------------------------------------------");
			}
			return cursor;
		}
		String formattedPhone;
		// For India, a type 1 number that is not an Indian subscription is kept raw and others are
		// formatted with the flag true; the result is formatted again before the lookup.
		if(DataBus.sIsIndian)
		{
			if(dataType == 1 && !PhoneUtil.isIndianSubscription(phone))
				formattedPhone = phone;
			else
				formattedPhone = PhoneUtil.getFormattedNumber(phone, true);
		}
		else
		{
			formattedPhone = PhoneUtil.getFormattedNumber(phone);
		}
		phone = PhoneUtil.getFormattedNumber(formattedPhone);
		String numInfo = NumDicManager.queryNum(phone);

		// On a dictionary miss, the table cursor goes back unchanged, even if it is null or empty.
		if(TextUtils.isEmpty(numInfo))
		{
			return cursor;
		}

		if(debug)
		{
			Log.d(TAG, "-------------------------------------------------");
			Log.d(TAG, "num.dic recognize the number " + formattedPhone + " " + numInfo);
			Log.d(TAG, "-------------------------------------------------");
		}

		MatrixCursor newCursor = null;
		newCursor = ensureMatrixCursor(projection, newCursor);
		String uid;
		if(NetEnv.ENABLE_SAME_ENCRYPT_KEY)
			uid = NumCipher.encryptWithSameKey(numInfo);
		else
			uid = NumCipher.encrypt(numInfo);

		// With no table row, the new row holds the encrypted text, two zeros, the formatted phone
		// and three empty strings.
		if(empty)
		{
			if(debug)
			{
				Log.d(TAG, "-------------------------------------------------");
				Log.d(TAG, "No mark!");
				Log.d(TAG, "-------------------------------------------------");
			}
			newCursor.addRow(new Object[]{uid, 0, 0, formattedPhone, "", "", ""});
		}
		else
		{
			if(debug)
			{
				Log.d(TAG, "-------------------------------------------------");
				Log.d(TAG, "" + cursor.getString(4) + " ::: " + cursor.getString(5));
				Log.d(TAG, "-------------------------------------------------");
			}

			// A table type of -1 is written as 0.
			int cursorType = cursor.getInt(1);
			if(cursorType == -1)
				cursorType = 0;
			newCursor.addRow(new Object[]{uid,
					cursorType, 0,
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6)});
		}
		// The new cursor replaces the table cursor, so the table cursor is closed and close errors
		// are ignored.
		if(cursor != null)
		{
			try
			{
				cursor.close();
			}
			catch(Exception e)
			{
			}
		}
		return newCursor;
	}

	private Cursor appendListNumbers(String[] projection, String selection, Cursor cursor)
	{
		Cursor newCursor = cursor;
		// With no parsable number list, the table cursor is returned untouched.
		String[] inNumbers = parseInList(selection);
		if(inNumbers == null || inNumbers.length <= 0)
			return newCursor;

		MatrixCursor newMaxCursor = null;

		// Numbers still to check. Each number met in a table row is removed, so the final loop
		// only looks up numbers the table had no row for.
		ArrayList<String> list = new ArrayList<String>(inNumbers.length);
		list.addAll(Arrays.asList(inNumbers));
		boolean empty = true;
		if (cursor != null)
			empty = !cursor.moveToFirst();
		if(!empty)
		{
			do
			{
				String requestNumber = cursor.getString(3);
				// A row that already has a mark is copied as it is.
				if(!TextUtils.isEmpty(cursor.getString(0)))
				{
					if(debug)
					{
						Log.d(TAG, "-------------------------------------------------");
						Log.d(TAG, "remove " + requestNumber + " from list");
						Log.d(TAG, "-------------------------------------------------");
					}
					list.remove(requestNumber);
					newMaxCursor = ensureMatrixCursor(projection, newMaxCursor);
					newMaxCursor.addRow(new Object[]{cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6)});
					continue;
				}
				String recognizedInfo = NumDicManager
					.queryNum(PhoneUtil.getFormattedNumber(requestNumber));
				// A row with no mark and no dictionary hit is not copied, and its number stays in
				// list for the final loop.
				if(TextUtils.isEmpty(recognizedInfo))
				{
					continue;
				}

				String uid;
				if(NetEnv.ENABLE_SAME_ENCRYPT_KEY)
					uid = NumCipher.encryptWithSameKey(recognizedInfo);
				else
					uid = NumCipher.encrypt(recognizedInfo);

				int cursorType = cursor.getInt(1);
				if(cursorType == -1)
					cursorType = 0;
				newMaxCursor = ensureMatrixCursor(projection, newMaxCursor);
				newMaxCursor
					.addRow(new Object[]{uid, cursorType,
							cursor.getInt(2),
							cursor.getString(3), cursor.getString(4), cursor.getString(5),
							cursor.getString(6)});
				list.remove(requestNumber);
			} while(cursor.moveToNext());
		}

		// Numbers no table row removed; each dictionary hit becomes a row with type 0 and empty
		// text columns.
		for(String number : list)
		{
			String recognizedInfo = NumDicManager.queryNum(PhoneUtil.getFormattedNumber(number));
			if(TextUtils.isEmpty(recognizedInfo))
			{
				continue;
			}

			if(debug)
			{
				Log.d(TAG, "-------------------------------------------------");
				Log.d(TAG, "num.dic recognize the list number " + number + " " + recognizedInfo);
				Log.d(TAG, "-------------------------------------------------");
			}

			String uid;
			if(NetEnv.ENABLE_SAME_ENCRYPT_KEY)
				uid = NumCipher.encryptWithSameKey(recognizedInfo);
			else
				uid = NumCipher.encrypt(recognizedInfo);

			newMaxCursor = ensureMatrixCursor(projection, newMaxCursor);
			newMaxCursor.addRow(new Object[]{uid, 0, 0, number, "", "", ""});
		}
		// The original cursor is replaced only if at least one row was copied or dictionary hit
		// was added; otherwise it is returned untouched.
		if(newMaxCursor != null)
		{
			// The empty catch also covers a null table cursor when only in-list numbers produced
			// rows.
			try
			{
				cursor.close();
			}
			catch(Exception e)
			{
			}
			newCursor = newMaxCursor;
		}
		return newCursor;
	}

	private boolean isPhoneQuery(String[] projection, String selection, String[] selectionArgs)
	{
		boolean isPhoneQuery = false;
		// The 4-column rule matters: ensureMatrixCursor adds 3 columns to fit the 7 values each
		// added row holds.
		if("num".equals(dicName) && projection != null && projection.length == 4	&& selection != null
				&& selection.startsWith("phone")
				&& selectionArgs != null && selectionArgs.length == 2)
		{
			isPhoneQuery = true;
		}
		return isPhoneQuery;
	}

	private MatrixCursor ensureMatrixCursor(String[] projection, MatrixCursor newMaxCursor)
	{
		if(newMaxCursor == null)
		{
			// E.g. a 4-column projection grows to 7 columns. A cursor is created only when null is
			// passed, so callers must keep the returned one.
			int oriProjectionLenght = projection.length;
			String[] newProjection = Arrays.copyOf(projection, oriProjectionLenght + 3);
			newProjection[oriProjectionLenght] = "type";
			newProjection[oriProjectionLenght + 1] = "name";
			newProjection[oriProjectionLenght + 2] = "msg";
			newMaxCursor = new MatrixCursor(newProjection);
		}
		return newMaxCursor;
	}

	private boolean isPhoneInQuery(String[] projection, String selection)
	{
		// Unlike isPhoneQuery, no argument count is checked; the numbers come from the selection
		// text.
		return "num".equals(dicName) && projection != null && projection.length == 4
				&& selection.contains("phone in(");
	}

	private String[] parseInList(String selection)
	{
		int phoneIndex = selection.indexOf("phone");
		if(phoneIndex < 0)
		{
			return null;
		}
		String in = "in(";
		int startIndex = selection.indexOf(in, phoneIndex);
		if(startIndex < 0)
		{
			return null;
		}
		startIndex += in.length();
		// The list ends at the first ) after in(, so an empty list such as in() gives null.
		int endIndex = selection.indexOf(')', startIndex);
		if(endIndex <= startIndex)
		{
			return null;
		}
		String numbersInString = selection.substring(startIndex, endIndex);
		// E.g. phone in('123', '456') yields the text '123', '456', split on commas, trimmed and
		// stripped of quotes to 123 and 456.
		String[] numbersInValue = numbersInString.split(",");
		for(int i = 0; i < numbersInValue.length; ++i)
		{
			numbersInValue[i] = numbersInValue[i].trim();
			numbersInValue[i] = numbersInValue[i].replace("\'", "");
		}
		return numbersInValue;
	}

}
