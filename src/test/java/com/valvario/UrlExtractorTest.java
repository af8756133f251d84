/*
 * Checks that UrlExtractor returns the https link without its trailing period, and skips the mail
 * domain and the version number 2.5.
 */
package com.valvario;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class UrlExtractorTest {

    @Test
    public void findsUrlsButNotMailAddressesOrVersions() {
        String sms = "See https://example.com/a/b. Mail bob@mail.example.org, app 2.5 out.";
        assertEquals(Arrays.asList("https://example.com/a/b"), UrlExtractor.getInstance().extractUrls(sms));
    }
}
