/*
 * Turns an SMS into a card by rule matching, then drops results that the sender/template black
 * list forbids. parseCard calls parseStandard, which asks searchCards for candidate rule ids,
 * loads those rules, keeps up to three regex matches and picks the one carrying the most data
 * entries. The black list is a static list shared by every instance; start fills it from the
 * latest card_black_list.dat and registers BlackListUpdateCallback, which reloads it when a new
 * copy is downloaded. Travel, movie, hotel and e-business cards are discarded when the sender
 * looks like a mobile number.
 */
package com.valvario;

import android.content.Context;
import android.util.Pair;

import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardEBusiness_India;
import com.calrorix.android.smscard.CardHotel;
import com.calrorix.android.smscard.CardMovie;
import com.calrorix.android.smscard.CardMovie_India;
import com.calrorix.android.smscard.CardPlaneTicket;
import com.calrorix.android.smscard.CardPlaneTicket_India;
import com.calrorix.android.smscard.CardTrain;
import com.calrorix.android.smscard.CardTrain_India;
import com.calrorix.android.utils.TedSDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCardParser extends AssetUpdater implements CardParser {
    private final static String TAG = "od";

    @Override
    public void start(Context context) {
        super.start(context);
        // The list is loaded from the file already on disk before the callback is registered, so
        // checks work before any download finishes.
        copyAssetsIfNeeded(context);
        BlackListUpdateCallback callback = new BlackListUpdateCallback();
        callback.register();
    }

    // Black list entries, format [phone number or *] [template_id]
    private static List<Pair<String, String>> blackList = new ArrayList<Pair<String, String>>();

    /**
     * Returns the chosen card, or null when there is no candidate id, no rule's regex matches,
     * every matched card has zero data entries, or the sender/template pair is black-listed.
     */
    public CardBase parseStandard(String phoneNumber, String content) {

        if (DebugFlags.enabled && this instanceof SmsCardRepository) {
            PerformanceTimer.markStageU();
        }

        CardBase card = null;

        // 分析哪些可能的的bank rule是匹配的
        long standParseStart = System.currentTimeMillis();
        List<String> ids = searchCards(content, phoneNumber);

        if (ids != null && ids.size() > 0) {
            StringBuilder s = new StringBuilder();
            String[] idArr = ids.toArray(new String[ids.size()]);
            s.append("ids: ");
            for (int i = 0; i < idArr.length; i++) {
                s.append(idArr[i]).append(" ");
            }
            TedSDKLog.d(TAG, s.toString());

            if (ids == null || ids.size() == 0) {
                if (DebugFlags.enabled && this instanceof SmsCardRepository) {
                    PerformanceTimer.markStageV();
                }
                return null;
            }

            // 规整出正确的rules组合
            List<BankRule> rules = engine.queryByIds(ids);

            if (rules != null && rules.size() > 0) {
                // 提取卡片数据
                List<CardBase> cardList = new ArrayList<CardBase>();
                for (BankRule rule : rules) {
                    card = matchRule(rule, content);
                    if (card != null) {
                        card.from = "standard";
                        // Time is measured from before the id search, so it includes searching and
                        // loading rules, not only this regex match.
                        card.standParseTime = System.currentTimeMillis() - standParseStart;
                        cardList.add(card);
                        // Collection stops at three matched cards and later rules are never tried,
                        // so the order queryByIds returns decides which rules compete.
                        if (cardList.size() >= 3)
                            break;
                    }
                }
                if (cardList.size() > 0) {
                    // 在多个卡片中按照卡片属性的权重找到一个最优的card
                    card = pickBestCard(cardList);
                }

                if (card != null) {
                    // The black list holds template ids as text, so the numeric matched id is
                    // compared as its decimal string.
                    String templateId = String.valueOf(card.getMatchedId());
                    if (isBlacklisted(phoneNumber, templateId)) {
                        return null;
                    }
                }
            }
        }

        if (DebugFlags.enabled && this instanceof SmsCardRepository) {
            PerformanceTimer.markStageV();
        }

        return card;
    }

    /**
     * Picks the card that holds the most data entries.
     */
    private CardBase pickBestCard(List<CardBase> cardList) {
        // max starts at 0 and only a strictly larger count replaces the best, so ties keep the
        // earlier card and cards with no data are never picked; e.g. counts 2, 5, 5 pick the
        // second card, while counts 0, 0 return null.
        int max = 0;
        CardBase bestCard = null;
        for (CardBase currentCard : cardList) {
            int currentWeight = currentCard.getAllData().size();
            if (currentWeight > max) {
                max = currentWeight;
                bestCard = currentCard;
            }
        }

        return bestCard;
    }

    /**
     * The ids of the card rules whose keywords the message holds; by default the keyword index.
     */
    protected List<String> searchCards(String text, String subMatch) {
        // Arguments are swapped here: runParse receives the phone number first and the message
        // text second.
        return runParse(subMatch, text);
    }

    /**
     * Builds a card from the whole message when the rule's regex occurs anywhere in it (find, not
     * a full match); the regex is compiled on every call.
     */
    public static CardBase matchRule(BankRule rule, String content) {
        // These two rule ids always yield null, whatever the message.
        if (rule.id == 24947 || rule.id == 24934) {
            return null;
        }
        TedSDKLog.d(TAG, "cardbase id: " + rule.id + " cardbase regex: " + rule.regex);
        Pattern p = Pattern.compile(rule.regex);
        Matcher m = p.matcher(content);
        if (m.find()) {
            return rule.createCard(content);
        }

        return null;
    }

    /**
     * Rebuilds the static black list from the newest card_black_list.dat. The file is copied
     * through StringDecryptor.copyStream with DataBus.FILE_MASK into a cache file, read back as
     * UTF-8 lines, and the cache copy is deleted. Exceptions are swallowed, so the list may end up
     * empty or partly filled.
     */
    public void copyAssetsIfNeeded(Context context) {
        InputStream menStream = null;
        InputStreamReader menReader = null;
        BufferedReader menBufReader = null;
        try {
            TedSDKLog.d(TAG, "generateBlackList start");
            menStream = NovoFileUtil.openLatestInputFile(context, "card_black_list.dat");
            // With no file available the current list is kept, because the clear below has not run
            // yet.
            if (menStream == null) {
                return;
            }
            // Reset black list before we read black list file from FS
            blackList.clear();

            String dataFile = context.getCacheDir().getAbsolutePath() + "/card_black_list.dat";
            File datFile = new File(dataFile);

            OutputStream outputStream = new FileOutputStream(datFile);
            StringDecryptor.copyStream(menStream, outputStream, DataBus.FILE_MASK);
            try {
                outputStream.close();
            } catch (Exception e) {
                TedSDKLog.e(TAG, e.getMessage());
            }

            if (menStream != null)
                try {
                    menStream.close();
                } catch (Exception e) {
                    TedSDKLog.e(TAG, e.getMessage());
                }

            menStream = new FileInputStream(dataFile);
            menReader = new InputStreamReader(menStream, "utf-8");
            menBufReader = new BufferedReader(menReader);

            String line = "";
            while ((line = menBufReader.readLine()) != null) {
                // A line must hold exactly two tab-separated fields, sender then template id; e.g.
                // "*" TAB "1001" becomes the pair (*, 1001), while lines with one or three fields
                // are skipped.
                String[] elems = line.split("\t");
                if (elems.length != 2)
                    continue;
                blackList.add(Pair.create(elems[0], elems[1]));
            }

            // Runs only after a complete read; an exception earlier skips it and leaves the cache
            // file in place.
            datFile.delete();
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                e.printStackTrace();
                TedSDKLog.d(TAG, e.getMessage());
            }
        } finally {
            if (menStream != null)
                try {
                    menStream.close();
                } catch (Exception e) {
                    TedSDKLog.e(TAG, e.getMessage());
                }
            if (menReader != null)
                try {
                    menReader.close();
                } catch (Exception e) {
                    TedSDKLog.e(TAG, e.getMessage());
                }
            if (menBufReader != null)
                try {
                    menBufReader.close();
                } catch (Exception e) {
                    TedSDKLog.e(TAG, e.getMessage());
                }
        }
    }

    /**
     * An entry matches when its template id equals templateId and its sender is this phoneNumber
     * or the wildcard *; e.g. entry (*, 1001) blocks template 1001 from every sender. templateId
     * must not be null.
     */
    public boolean isBlacklisted(String phoneNumber, String templateId) {
        for (Pair<String, String> pair : blackList) {
            if (templateId.equals(pair.second)) {
                if (phoneNumber.equals(pair.first) || pair.first.equals("*"))
                    return true;
            }
        }

        return false;
    }

    @Override
    public CardBase parseCard(String phoneNumber, String content) {
        CardBase card = parseStandard(phoneNumber, content);

        // A card of these travel, movie, hotel or e-business types is dropped when isPhoneNumber
        // accepts the sender.
        if ((card instanceof CardPlaneTicket) || (card instanceof CardTrain)
                || (card instanceof CardMovie) || (card instanceof CardHotel)
                || (card instanceof CardMovie_India) || (card instanceof CardTrain_India)
                || (card instanceof CardEBusiness_India) || (card instanceof CardPlaneTicket_India)) {
            if (isPhoneNumber(phoneNumber)) {
                return null;
            }
        }
        return card;
    }

    /**
     * Accepts only 11-digit strings made of 1, then 3, 4, 5, 7 or 8, then nine digits, optionally
     * after +86; null or empty is rejected. E.g. 13812345678 and +8613812345678 pass, 10086 fails
     * the 7–11 length check, 12345678901 fails the pattern.
     */
    public static boolean isPhoneNumber(String str) {
        if (StringChecks.isEmpty(str)) {
            return false;
        }
        if (str.startsWith("+86")) {
            return str.substring(3).matches("1[34587][0-9]{9}");
        }
        if (str.length() < 7 || str.length() > 11) {
            return false;
        }
        String pattern = "1[34587][0-9]{9}";
        return str.matches(pattern);
    }

    /**
     * Subscribes to updates of card_black_list.dat: register hands this callback to
     * UpdateDownloadManager, which reports delivered files through onFilesReady.
     */
    public class BlackListUpdateCallback implements UpdateDownloadManager.FileListCallback {
		protected BlackListUpdateCallback() {
        }

        public void register() {
            UpdateDownloadManager.getInstance().downloadFiles(this);
        }

        @Override
        public List<String> getUrls() {
            List<String> fileList = new ArrayList<String>(1);
            fileList.add("card_black_list.dat");
            return fileList;
        }

        @Override
        public void onFilesReady(List<UpdateFileItem> fileItemList) {
            // An empty delivery triggers neither a reload nor a listener notification.
            if (fileItemList == null || fileItemList.size() == 0) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Download Files: ");
            List<String> fileList = new ArrayList<String>(fileItemList.size());
            for (UpdateFileItem i : fileItemList) {
                fileList.add(i.getFileName());
                sb.append(i.getFileName()).append("\t");
            }
            TedSDKLog.d(TAG, sb.toString());

            if (fileList.contains("card_black_list.dat")) {
                // Reload the black list when its file was updated
                copyAssetsIfNeeded(context);
            }

            // The listener is notified after any non-empty delivery, whether or not the black list
            // file was part of it.
            if (listener != null) {
                listener.onDataUpdated();
            }
        }
    }

    private SmsParserEngine.OnUpdateListener listener;
}
