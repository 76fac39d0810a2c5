package com.dorderix.platform.ot.logger.android.retriever;

/**
 * Sizes of the ingestion run.
 */
public class UtilsIngestors {

    /** Logs read from the store per block; one block is sent as one request. */
    public static int NUMBER_OF_LOGS_IN_BLOCKS = 100;
}
