/* Stand-in for the host platform: the selected fields of a query and their order. */
package kd.bos.openapi.common.util;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ComparatorUtil {

    public static Set<String> getSelect(Set<String> selectSet) {
        return selectSet == null ? new LinkedHashSet<>() : new LinkedHashSet<>(selectSet);
    }

    public static Comparator<String> getStringComparator() {
        return Comparator.naturalOrder();
    }
}
