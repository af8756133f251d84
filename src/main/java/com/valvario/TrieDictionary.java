/*
 * Answers dictionary queries against a reduced-trie image through a TrieReader. Every search
 * builds candidate substrings of the input whose lengths lie between the trie's minimum and
 * maximum key lengths, and asks the reader about each one. An unloaded reader, or key lengths
 * outside a sane range, yields no results. prefixMatches and suffixMatches fix one end of the
 * text, while allMatches and scan share scanSubstrings and differ only in whether values are
 * fetched and who receives the hits.
 */
package com.valvario;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TrieDictionary implements LookupDictionary {
    private TrieReader reader = null;

    /**
     * Construction never throws: a bad image leaves the reader unloaded, and the searches then
     * return empty lists.
     */
    public TrieDictionary(byte[] data) {
        this.reader = new TrieReader(data);
    }

    /**
     * Only the signature is checked. Data shorter than the signature throws inside isReducedTrie,
     * which is caught and reported as false.
     */
    public static boolean isValidTrie(byte[] data) {
        if (data == null)
            return false;
        boolean a = false;
        try {
            a = TrieFile.isReducedTrie(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!a) {
            return false;
        }
        return true;
    }

    @Override
    public boolean contains(String word) {
        if (word == null || word.length() <= 0)
            return false;

        return this.reader.contains(word);
    }

    @Override
    public String lookupValue(String word) {
        if (this.reader == null) {
            return null;
        }

        try {
            // Exceptions from decoding are printed and turned into null, the same result as a word
            // with no value.
            return this.reader.decode(word);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从文本头开始查找所有的词
     */
    @Override
    public List<String> prefixMatches(String text) {
        List<String> list = new ArrayList<String>();
        if (text == null || text.length() <= 0)
            return list;

        if (!reader.isLoaded())
            return list;

        //词典中的最大key长度限制查找的词长度
        int maxLen = reader.getMaxKeyLength();
        int minLen = reader.getMinKeyLength();
        if (maxLen < minLen || maxLen <= 0 || minLen <= 0) {
            return list;
        }

        if (minLen > text.length())
            return list;

        list = new ArrayList<String>();

        //第i个字的逐个查找
        for (int i = 0; i < 1; ) {
            String s = null;

            //默认情况下，走一个字符
            int nextFirst = i + 1;

            int k  = i + 1;
            for (; k <= text.length(); k++) {
                //超过词典的最大词长度限制，退出
                if ((k - i) > maxLen) {
                    break;
                }

                //查找最短词，而不是一个字一个字的走
                if ((k - i) < minLen) {
                    if (i + minLen > text.length()) {
                        break;
                    }
                    k = i + minLen;
                }

                s = text.substring(i, k);

                //如果查找到了，继续查找
                boolean b = reader.contains(s);

                if (b) {
                    list.add(s);
                }
            }

            i = nextFirst;
        }

        return list;
    }

    /**
     * 从文本结尾逆向查找所有的词
     */
    @Override
    public List<String> suffixMatches(String text) {
        List<String> list = new ArrayList<String>();
        if (text == null || text.length() <= 0)
            return list;

        if (!reader.isLoaded())
            return list;

        //词典中的最大key长度限制查找的词长度
        int maxLen = reader.getMaxKeyLength();
        int minLen = reader.getMinKeyLength();
        if (maxLen < minLen || maxLen <= 0 || minLen <= 0) {
            return list;
        }
        if (minLen > text.length())
            return list;

        list = new ArrayList<String>();

        //第i个字的逐个查找，i逆向递减查找
        int k = text.length();
        // The end stays at the text length while the start moves left, so candidates grow from
        // shortest to longest. For abcdef with minLen 2 and maxLen 3, this tries ef and def, then
        // stops when the length reaches 4.
        for (int i = text.length() - minLen; i >= 0; ) {
            //超过词典的最大词长度限制，退出
            if ((k - i) > maxLen) {
                break;
            }

            String s = null;
            s = text.substring(i, k);

            //如果查找到了，继续查找
            boolean b = reader.contains(s);
            if (b) {
                list.add(s);
            }

            i--;
        }

        return list;
    }

    /**
     * 从文本开头到结尾，查找所有的词
     */
    @Override
    public List<String> allMatches(String text) {
        ArrayList<String> list = new ArrayList<String>();

        if (!reader.isLoaded())
            return list;

        try {
            // Values are not fetched here. Exceptions are printed, and the words collected before
            // them are still returned.
            scanSubstrings(text, false, new ListCollector(this, list));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public void scan(String text, MatchListener listener) {
        try {
            // Asks for values, which are delivered only when the trie layout stores them;
            // otherwise each hit carries an empty value.
            scanSubstrings(text, true, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找文本中所有的词并逐个回调；fetchValue为真且布局支持时同时取出值
     */
    public void scanSubstrings(String text, boolean fetchValue, MatchListener listener) throws UnsupportedEncodingException {
        // onComplete is skipped for empty text, a null listener, an unloaded reader, or an
        // exception that escapes. It is still called when the key-length range rules out every
        // match.
        if (text == null || text.length() <= 0)
            return;
        if (listener == null)
            return;
        if (!reader.isLoaded())
            return;

        //词典中的最大key长度限制查找的词长度
        int maxLen = reader.getMaxKeyLength();
        int minLen = reader.getMinKeyLength();
        //防止词典的最大词长度为0，查找不到所有的词
        if (maxLen < minLen || maxLen <= 0 || minLen <= 0 || minLen > text.length()) {
            listener.onComplete();
            return;
        }

        boolean b = fetchValue & reader.hasValidLayout();

        //第i个字的逐个查找
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < text.length(); ) {
            String word = null;

            //默认情况下，走一个字符
            int nextFirstIndex = i + 1;

            // For each start i, k begins at i and is pushed to i + minLen, then grows until the
            // span exceeds maxLen or k passes the end. With text abcd, minLen 1 and maxLen 2, the
            // spans are a, ab, b, bc, c, cd, d.
            int k  = i;
            for (; k <= text.length(); k++) {
                //超过词典的最大词长度限制，退出
                if ((k - i) > maxLen) {
                    break;
                }

                //查找最短词，而不是一个字一个字的走
                if ((k - i) < minLen) {
                    if (i + minLen > text.length()) {
                        break;
                    }
                    k = i + minLen;
                }

                word = text.substring(i, k);

                // In value mode a word is reported only when its decoded value is non-empty;
                // startIndex is the character index i.
                if (b) {
                    String value = reader.decode(word);
                    if (value != null && value.length() > 0) {
                        list.add(word);
                        listener.onMatch(word, value, i);
                    }
                } else {
                    //如果查找到了，继续查找
                    boolean r = reader.contains(word);
                    if (r) {
                        list.add(word);
                        listener.onMatch(word, "", i);
                    }
                }
            }

            //下一个词开头移一位
            i = nextFirstIndex;
        }
        listener.onComplete();
    }
}
