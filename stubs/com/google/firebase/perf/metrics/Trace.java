/*
 * Stand-in for Firebase Performance's Trace: keeps its name, start/stop state and counters locally.
 */
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> counters = new HashMap<>();
    private boolean started;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        stopped = started;
    }

    /**
     * This stub counts before start and after stop too, whereas Firebase ignores the increment
     * then.
     */
    public void incrementCounter(String counter, long by) {
        Long v = counters.get(counter);
        counters.put(counter, v == null ? by : v + by);
    }

    public long getLongMetric(String counter) {
        Long v = counters.get(counter);
        return v == null ? 0 : v;
    }

    public String getName() {
        return name;
    }

    public boolean isStopped() {
        return stopped;
    }
}
