package support;

public class CountryCodeUtil {
    /** the calling code put before a phone number */
    public static String getCountryCode() {
        return "+86";
    }
}
