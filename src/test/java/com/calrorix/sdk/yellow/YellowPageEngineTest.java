/*
 * Checks the yellow-page engine's lookup order: a dictionary file in the files directory, then a
 * cache, then a number service on a local server, which records every request it gets. The single
 * and batch queries are asynchronous, so the helpers turn their callbacks into blocking queues and
 * wait on them. One test steps through dictionary hits, service hits, cache hits, the cache drop
 * after a user mark, unknown numbers, a fetch that finishes before it waits, and batches. The
 * cache is cleared before each batch so that earlier single queries don't answer it.
 */
package com.calrorix.sdk.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.calrorix.sdk.TedSdk;
import com.calrorix.sdk.yellow.entry.BaseItem;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;
import com.calrorix.sdk.yellow.update.Updater;
import com.calrorix.sdk.yellow.cache.NumItemCache;
import com.calrorix.server.TedServer;
import com.calrorix.android.contacts.netparser.model.NumItem;
import com.valvario.DictFiles;
import com.valvario.SyncItemFetcher;
import com.valvario.YellowPageObservers;
import com.valvario.YellowPageResolver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YellowPageEngineTest {

    /**
     * Returns the first callback result: the item, the exception, or the string fail. Returns null
     * if nothing arrives within 20 seconds.
     */
    private static Object query(RequestData request) throws Exception {
        // One slot is enough because only the first answer is read.
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        YellowPageEngine.queryNumInfo(request, new ISingleCallback() {
            @Override
            public void onSuccess(BaseItem item) {
                answer.offer(item);
            }

            @Override
            public void onException(Throwable e) {
                answer.offer(e);
            }

            @Override
            public void onFail() {
                answer.offer("fail");
            }
        });
        return answer.poll(20, TimeUnit.SECONDS);
    }

    /**
     * Waits for the first batch callback and casts it to the item map. A fail answer would make
     * the cast throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, NumAllInfoItem> batch(RequestData... requests) throws Exception {
        return (Map<String, NumAllInfoItem>) batchAnswers(requests).poll(20, TimeUnit.SECONDS);
    }

    /**
     * Returns the queue itself rather than one answer. The queue is unbounded, so a second
     * callback is kept as well, which lets a test check that none comes.
     */
    private static BlockingQueue<Object> batchAnswers(RequestData... requests) {
        BlockingQueue<Object> batch = new LinkedBlockingQueue<>();
        YellowPageEngine.queryNumInfos(Arrays.asList(requests), new IListCallback() {
            @Override
            public void onSuccess(HashMap<String, NumAllInfoItem> items) {
                batch.offer(items);
            }

            @Override
            public void onPartSuccess(HashMap<String, NumAllInfoItem> items) {
                batch.offer(items);
            }

            @Override
            public void onFail() {
                batch.offer("fail");
            }
        });
        return batch;
    }

    /**
     * Builds a request for the number with a message body and a flag for whether the network may
     * be used.
     */
    private static RequestData request(String number, String body, boolean network) {
        RequestData r = new RequestData(number);
        r.setMsgBody(body);
        r.setAccessNetwork(network);
        return r;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void numbersComeFromTheDictionaryThenTheLookupService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The dictionary is read from the main folder under the files directory.
        File main = new File(app.getFilesDir(), "main");
        main.mkdirs();
        // The dictionary holds only 10086, mapped to its JSON entry with itemId 1, so any other
        // number has to come from the service.
        Files.write(new File(main, "num_1.mdic").toPath(), DictFiles.envelope(DictFiles.bsdict(Collections.singletonMap(
                "10086", "{\"itemId\":1,\"name\":\"中国移动\",\"category\":\"运营商\"}")), 1));
        TedServer server = new TedServer(0);
        server.addNumber("95555", new JSONObject("{\"itemId\":2,\"name\":\"招商银行\",\"category\":\"银行\"}"));
        // The config's number section gives one URL for single queries and another for batches.
        Files.write(new File(app.getFilesDir(), "ted_config.ini").toPath(),
                ("[number]\nurl=" + server.url("/number/query") + "\nbatch_url=" + server.url("/number/batch") + "\n").getBytes(StandardCharsets.UTF_8));
        TedSdk.initialize(app, TedSdk.INIT_YELLOW_PAGE);
        try {
            // With network access off, the answer must come from the dictionary, and the server's
            // zero request count proves it.
            NumAllInfoItem mobile = (NumAllInfoItem) query(request("10086", "【中国移动】余额提醒", false));
            assertEquals("中国移动", mobile.getNumItem().getName());
            assertEquals(0, server.getNumberRequests().size());

            // The body has extra spaces before the bracketed name. The request sent to the server
            // carries only the bracketed text as its tags.
            NumAllInfoItem bank = (NumAllInfoItem) query(request("95555", "  您的  账户【招商银行】", true));
            assertEquals("银行", bank.getNumItem().getCategory());
            JSONObject asked = server.getNumberRequests().get(0);
            assertEquals("[\"招商银行\"]", asked.getString("tags"));
            // answered from the cache now
            assertEquals("招商银行", ((NumAllInfoItem) query(request("95555", "", true))).getNumItem().getName());
            assertEquals(1, server.getNumberRequests().size());
            // the user marks a number: cached answers are dropped, the service is asked again
            ContentValues mark = new ContentValues();
            mark.put("number", "95555");
            mark.put("tag", "推销");
            // insert2 through the resolver with the marker authority records a tag for 95555. The
            // query after it reaches the server again, which shows the cached answer was dropped.
            assertTrue(new YellowPageResolver(app, "marker").insert2(mark));
            query(request("95555", "", true));
            assertEquals(2, server.getNumberRequests().size());

            // A number the server doesn't know ends in onFail. The synchronous queryNumInfoFromNet
            // returns null for the same number.
            assertEquals("fail", query(request("12345", "", true)));
            assertEquals(null, YellowPageEngine.queryNumInfoFromNet(request("12345", "", true)));
            server.addNumber("4008", new JSONObject("{\"itemId\":3,\"name\":\"快递\"}"));
            assertEquals("快递", YellowPageEngine.queryNumInfoFromNet(request("4008", "", true)).getName());
            // the service answers before the fetch starts to wait for it: the fetch ends at once
            YellowPageEngine late = new YellowPageEngine() {
                @Override
                public void asyncGetItemFromNet(RequestData request, ISingleCallback callback, NumItem item) {
                    super.asyncGetItemFromNet(request, callback, item);
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException ignored) {
                    }
                }
            };
            long start = System.currentTimeMillis();
            assertEquals("快递", new SyncItemFetcher(request("4008", "", true), late, null).fetch().getName());
            // The 5-second bound shows the fetch did not sit out a wait after the answer had
            // already come.
            assertTrue(System.currentTimeMillis() - start < 5000);

            // a batch: 10086 from the dictionary, 4008 from the service, 777 unknown
            NumItemCache.getInstance().clearAll();
            Map<String, NumAllInfoItem> items = batch(request("10086", "", true), request("4008", "", true),
                    request("777", "", true));
            // Every requested number gets a key, even 777, which neither source knows.
            assertEquals(new HashSet<>(Arrays.asList("10086", "4008", "777")), items.keySet());
            assertEquals("快递", items.get("4008").getNumItem().getName());
            // An unknown number is answered with an item whose NumItem isn't valid, not left out
            // of the map.
            assertFalse(items.get("777").getNumItem().isValid());
            // Offline and absent from the dictionary, a single query fails.
            assertEquals("fail", query(request("54321", "", false)));
            // all from the dictionary, the service asked still: one answer
            NumItemCache.getInstance().clearAll();
            BlockingQueue<Object> answers = batchAnswers(request("10086", "", true));
            assertEquals(Collections.singleton("10086"), ((Map<String, NumAllInfoItem>) answers.poll(20, TimeUnit.SECONDS)).keySet());
            // No second callback arrives within 3 seconds, so a batch answered wholly from the
            // dictionary is reported once even with network access allowed.
            assertEquals(null, answers.poll(3, TimeUnit.SECONDS));

            // offline, a number no dictionary holds: the batch still ends, with the dictionary's answers
            NumItemCache.getInstance().clearAll();
            // Both requests are offline: 10086 comes from the dictionary and 778 gets an invalid
            // item, yet the batch still returns a map.
            items = batch(request("10086", "", false), request("778", "", false));
            assertEquals("中国移动", items.get("10086").getNumItem().getName());
            assertFalse(items.get("778").getNumItem().isValid());
        } finally {
            server.stop();
            Updater.terminate(); // the update receiver and the observers go with this test's application
            // Unregistered in the finally block so that the observers don't outlive this test's
            // application.
            YellowPageObservers.unregister();
        }
    }
}
