/*
 * Builds paths under DataManager's cache directory and keeps the timesheet queue on disk as one
 * JSON array. processTimeSheet writes what stays queued after each pass, and Kestrel.start reads
 * it back into DataManager's queue at start-up.
 */
package com.talravo.kestrel.utility;

import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.storage.DataManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The files the tool keeps under its directory in the user's home.
 */
public class FileManagement {

    private static final Logger LOGGER = LogManager.getLogger(FileManagement.class);

    private FileManagement() {
    }

    public static String getLogFilePath() {
        // Log file path: the cache directory, then the log directory inside it, then the log file
        // name.
        return DataManager.getInstance().getTimesheetCacheDirectoryPath() + File.separator
                + AppConstants.TIMESHEET_TIMETRACKER_LOG_DIRECTORY + File.separator + AppConstants.LOG_FILE_NAME;
    }

    /**
     * Writes the queued timesheet entries to the cache file, as one JSON array; an empty queue
     * empties the file.
     */
    public static void writeTimesheetCache(Queue<JSONObject> queue) {
        DataManager dataManager = DataManager.getInstance();
        try {
            // Makes the cache directory on first use; does nothing when it already exists.
            Files.createDirectories(Path.of(dataManager.getTimesheetCacheDirectoryPath()));
            String cache = queue.isEmpty() ? AppConstants.EMPTY : new JSONArray(queue).toString();
            // writeString replaces any earlier content, so the file holds only the current queue.
            Files.writeString(Path.of(dataManager.getTimesheetCacheFilePath()), cache, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory queue is unchanged.
            LOGGER.error("Unable to write the timesheet cache file: {}", e.getMessage());
        }
    }

    /**
     * Puts the entries of a non-empty cache file back into the queue.
     */
    public static void loadTimesheetCache() {
        DataManager dataManager = DataManager.getInstance();
        Path cacheFile = Path.of(dataManager.getTimesheetCacheFilePath());
        try {
            if (Files.exists(cacheFile)) {
                // Trimmed, so a file of only whitespace counts as empty.
                String cache = Files.readString(cacheFile, StandardCharsets.UTF_8).trim();
                if (!cache.isEmpty()) {
                    JSONArray entries = new JSONArray(cache);
                    for (int n = 0; n < entries.length(); n++) {
                        // Appended in file order after what the queue already holds; nothing drops
                        // duplicates, so a second load adds the same entries again.
                        dataManager.getQueue().add(entries.getJSONObject(n));
                    }
                    LOGGER.info("Loaded {} cached timesheet entries", entries.length());
                }
            }
        } catch (IOException e) {
            LOGGER.error("Unable to read the timesheet cache file: {}", e.getMessage());
        }
    }
}
