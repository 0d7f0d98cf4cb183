/*
 * Drives periodic uploads on one background thread; the static scheduler is the only state, and
 * the class lock guards it in start.
 */
package com.velvafen.response.watcher.watcher;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs ResponseHelper's upload on one background thread at a fixed period.
 */
public class ResponseUploader {
    private static ScheduledExecutorService scheduler;

    /**
     * A new start replaces the schedule of an earlier one.
     */
    public static synchronized void start(long periodSeconds) {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run comes one full period after start; a run that overruns delays the next one
        // instead of overlapping it, because one thread runs them all.
        scheduler.scheduleAtFixedRate(() -> ResponseHelper.getInstance().saveAndUpload(),
                periodSeconds, periodSeconds, TimeUnit.SECONDS);
    }
}
