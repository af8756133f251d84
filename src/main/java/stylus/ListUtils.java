/*
 * getFromEnd counts back from the size: endIndex 1 returns the last element.
 */
package stylus;

import java.util.List;

public final class ListUtils {
    public static <T> T getFromEnd(List<T> list, int endIndex) {
        int index = list.size() - endIndex;
        return list.get(index);
    }
}
