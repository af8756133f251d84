/*
 * Scans SMS text with BubbleRegex.phoneNumber and turns each captured number into a BubbleEntity
 * that carries a PhoneNumberAction, returned in match order. Debug timing marks bracket the scan
 * when DebugFlags.enabled is set.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.PhoneNumberAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PhoneNumberParser implements BubbleProvider {


    private PhoneNumberParser() {
    }

    @Override
    public List<BubbleEntity> parseBubbles(String smsText, String sender) {

        if (DebugFlags.enabled) {

            PerformanceTimer.markStageA();
        }
        List<BubbleEntity> bubbles = new ArrayList<BubbleEntity>();

        // Null or empty text skips the scan and yields an empty list, not null.
        if (!TextUtils.isEmpty(smsText)) {

            // 添加bubble数据

            Matcher bubblePhoneNumber = BubbleRegex.phoneNumber.matcher(smsText);

            while (bubblePhoneNumber.find()) {

                // c runs from 0 to groupCount() minus one, so group 0, the whole match, is
                // included in the groups examined.
                int count = bubblePhoneNumber.groupCount();

                for (int c = 0; c < count; c++) {
                    String phoneNumber = bubblePhoneNumber.group(c);

                    // Groups that took no part in the match are null; those, empty strings and the
                    // literal text "null" are skipped.
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.equals("null", phoneNumber)) {

                        // Captures containing a dot produce no bubble; for example, "123.45" is
                        // ignored.
                        if (!phoneNumber.contains(".")) {

                            BubbleEntity phoneNumberBubbleEntity = new BubbleEntity();

                            // Id "-6" is the same id that SmsBubbleParser gives its phone-number
                            // links.
                            phoneNumberBubbleEntity.setId("-6");

                            phoneNumberBubbleEntity.setMatchedWords(phoneNumber);


                            // The index is the capture's start offset in the original smsText, so
                            // the bubble can be placed over that exact text.
                            phoneNumberBubbleEntity.setIndex(bubblePhoneNumber.start(c));


                            PhoneNumberAction phoneNumberAction = new PhoneNumberAction(
                                    phoneNumberBubbleEntity);

                            phoneNumberAction.number = bubblePhoneNumber.group(c);

                            phoneNumberBubbleEntity.addAction(phoneNumberAction);

                            phoneNumberBubbleEntity.setShowType(2);

                            bubbles.add(phoneNumberBubbleEntity);
                        }

                    }
                }


            }

        }

        if (DebugFlags.enabled) {

            PerformanceTimer.markStageZ();
        }
        return bubbles;

    }

    @Override
    public boolean isReady() {
        return false;
    }
}
