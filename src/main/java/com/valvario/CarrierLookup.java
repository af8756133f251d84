/*
 * Maps a phone number to a carrier display name by normalizing it to a digit string that starts
 * with "86" and reading the code that follows. resolveCarrier checks the four-digit code 1349
 * first, then a table of three-digit codes, then four-digit codes in the 170x range. carrierName
 * turns the resulting enum into text.
 */
package com.valvario;

/**
 * Resolves the carrier name (移动 / 联通 / 电信) from a Chinese mobile number.
 */
public class CarrierLookup {

    public enum Carrier {
        NONE,
        CM,
        CU,
        CE
    }

    /**
     * Returns the carrier for the given phone number, or null if unknown.
     */
    private static Carrier resolveCarrier(String phone) {
        final String cur = normalizePhone(phone);
        // Five characters are the minimum: two for the 86 prefix plus a three-digit code; null or
        // empty input ends here too.
        if (cur == null || cur.length() < 5) {
            return null;
        }

        // This check must run before the three-digit switch, where 134 maps to CM; for example,
        // 8613491234567 gives CE instead.
        boolean isVirtualTelecomPrefix = cur.length() >= 6
                && "1349".equals(cur.substring(2, 6));

        if (isVirtualTelecomPrefix) {
            return Carrier.CE;
        }

        // Characters at indexes 2 to 4 form the code, e.g. 8618612345678 gives 186, which is CU.
        final int curThreeCode = Integer.parseInt(cur.substring(2, 5));

        switch (curThreeCode) {
            case 130: case 131: case 132:
            case 145:
            case 155: case 156:
            case 171:
            case 175: case 176:
            case 185: case 186:
                return Carrier.CU;

            case 133:
            case 149:
            case 153:
            case 173:
            case 177:
            case 180: case 181: case 189:
                return Carrier.CE;

            case 134: case 135: case 136:
            case 137: case 138: case 139:
            case 147:
            case 150: case 151: case 152:
            case 157: case 158: case 159:
            case 178:
            case 182: case 183: case 184:
            case 187: case 188:
                return Carrier.CM;

            // Codes absent from the table, such as 170, fall through to the four-digit check
            // below.
            default:
                // fall through to 4-digit disambiguation
        }

        // The 4-digit prefix needs at least 6 characters.
        if (cur.length() < 6) {
            return null;
        }

        // Example: 8617051234567 gives 1705, which maps to CM; any code not listed returns null.
        final int curFourCode = Integer.parseInt(cur.substring(2, 6));
        switch (curFourCode) {
            case 1703: case 1705: case 1706:
                return Carrier.CM;

            case 1704: case 1707: case 1708: case 1709:
                return Carrier.CU;

            case 1700: case 1701: case 1702:
                return Carrier.CE;

            default:
                return null;
        }
    }

    private static String normalizePhone(String num) {
        if (StringChecks.isEmpty(num)) {
            return num;
        }
        String trimmed = num.trim();
        String digits = PhoneNormalizer.normalize(trimmed);
        // Adding 86 when it is absent lets resolveCarrier read the code from index 2 whether or
        // not the caller included the country prefix.
        if (!digits.startsWith("86")) {
            digits = "86" + digits;
        }
        return digits;
    }

    /**
     * @return carrier display name, or empty string if unknown.
     */
    public static String carrierName(String phone) {
        Carrier carrier = resolveCarrier(phone);
        // A null or NONE carrier falls through to the empty string.
        if (carrier == Carrier.CM) return "移动";
        if (carrier == Carrier.CU) return "联通";
        if (carrier == Carrier.CE) return "电信";
        return "";
    }
}
