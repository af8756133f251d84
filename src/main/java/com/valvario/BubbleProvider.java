package com.valvario;

import com.calrorix.android.data.BubbleEntity;

import java.util.List;

/**
 * Turns a sender number and message text into a list of bubble entities.
 */
public interface BubbleProvider {
    List<BubbleEntity> parseBubbles(String phone, String content);
    boolean isReady();

    /**
     * Clears what a provider keeps from its last parse; most keep nothing.
     */
    default void reset() {
    }
}
