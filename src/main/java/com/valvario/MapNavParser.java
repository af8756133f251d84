/*
 * Produces map-navigation bubbles for hotel, movie and "0B" cards. buildBubbles picks place
 * strings using both the two-character prefix of the formatted type and the card's class.
 * buildMapBubble then wraps each string in its own bubble carrying a navigation action. Bubbles
 * come back in the order the strings were gathered. An unknown prefix or a class mismatch gives an
 * empty list.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CommonAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardHotel;
import com.calrorix.android.smscard.CardMovie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapNavParser extends CardParserBase {

    @Override
    public List<BubbleEntity> buildBubbles(CardBase card) {
        List<BubbleEntity> bubbles = new ArrayList<>();
        // Place strings in gathering order; duplicates are kept, so an address equal to the hotel
        // name gives two bubbles.
        List<String> addrs = new ArrayList<String>();
        String formattedType = card.getFormattedType();
        // An empty type yields an empty list before any prefix check.
        if (TextUtils.isEmpty(formattedType))
            return bubbles;
        if (formattedType.startsWith("09")) {
            // A 09 prefix on a card that is not a CardHotel adds nothing; the address is added
            // before the hotel name.
            if (card instanceof CardHotel) {
                CardHotel hotelCard = (CardHotel) card;
                if (hotelCard.getAddress() != null) {
                    String addr = hotelCard.getAddress().getValue();
                    if (!TextUtils.isEmpty(addr))
                        addrs.add(addr);
                }

                if (hotelCard.getHotelName() != null) {
                    String name = hotelCard.getHotelName().getValue();
                    if (!TextUtils.isEmpty(name))
                        addrs.add(name);
                }

            }


        } else if (formattedType.startsWith("03")) {
            // The cinema name is added before its address, and a non-CardMovie card adds nothing.
            if (card instanceof CardMovie) {
                CardMovie movieCard = (CardMovie) card;
                if (movieCard.getCinema() != null) {
                    String cinema = movieCard.getCinema().getValue();
                    if (!TextUtils.isEmpty(cinema))
                        addrs.add(cinema);
                }

                if (movieCard.getCinemaAddrss() != null) {
                    String cinemaAddress = movieCard.getCinemaAddrss().getValue();
                    if (!TextUtils.isEmpty(cinemaAddress))
                        addrs.add(cinemaAddress);
                }

            }
        } else if (formattedType.startsWith("0B")) {
            // For the 0B prefix the raw 地址 entry is read straight from the data map; a missing or
            // empty value adds nothing.
            Map<String, String> dataCollection = card.getAllData();
            if(!dataCollection.isEmpty()){
                String addr = dataCollection.get("地址");
                if (!TextUtils.isEmpty(addr))
                    addrs.add(addr);
            }

        }

        // Each string becomes a separate bubble whose matched words are that string.
        for (String matchedWords : addrs) {
            BubbleEntity bubble = buildMapBubble(matchedWords);
            if (bubble != null)
                bubbles.add(bubble);
        }

        return bubbles;
    }

    /*
     * show location details ( including navigation )
     */
    private BubbleEntity buildMapBubble(String mathcedWords) {

        // All map bubbles get the same id and show type, so they differ only in their matched
        // words.
        BubbleEntity bubble = new BubbleEntity();
        bubble.setMatchedWords(mathcedWords);
        bubble.setId("-3");
        bubble.setShowType(2);

        CommonAction action = new CommonAction(bubble);
        action.buttonText = "地图导航";
        action.action = 10;
        action.businessType = 1;

        bubble.addAction(action);
        return bubble;

    }

}
