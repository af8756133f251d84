package com.valvario;

import java.util.Comparator;

/**
 * Replies in the order they stand in the message.
 */
class ReplyComparator implements Comparator<Reply> {
    @Override
    public int compare(Reply r, Reply r1) {
        int p = r.getPosition() == null ? 0 : r.getPosition();
        int p1 = r1.getPosition() == null ? 0 : r1.getPosition();
        return Integer.compare(p, p1);
    }
}
