/*
 * Part of the stand-in for the app's backend (see StubServer): the bus lines each member keeps, in
 * memory for as long as the server runs: the lines collected (WoBus/EditAppMemCollBus) and the
 * lines opened (WoBus/AddCommonBusLine), by the id of the line's direction.
 */
package com.ralnozo.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BusKeep {

    private final Map<String, Set<Integer>> collected = new HashMap<>();
    private final Map<String, Set<Integer>> used = new HashMap<>();

    private static Set<Integer> of(Map<String, Set<Integer>> map, String member) {
        return map.computeIfAbsent(member, m -> new LinkedHashSet<>());
    }

    /** Collects the line, or drops it when collected already; true when it is collected now. */
    synchronized boolean toggle(String member, int line) {
        Set<Integer> lines = of(collected, member);
        if (lines.remove(line)) {
            return false;
        }
        lines.add(line);
        return true;
    }

    synchronized void use(String member, int line) {
        of(used, member).add(line);
    }

    /** The member's common lines: collected ones first, then the others opened. */
    synchronized List<Integer> lines(String member) {
        Set<Integer> all = new LinkedHashSet<>(of(collected, member));
        all.addAll(of(used, member));
        return new ArrayList<>(all);
    }
}
