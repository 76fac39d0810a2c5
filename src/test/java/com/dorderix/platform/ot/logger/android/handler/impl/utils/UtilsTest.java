/*
 * Checks two Utils conversions the background sending uses: splitting a list of entries into
 * blocks of at most 100, and turning a log entry's arguments into a stored attribute string and
 * back. blockSizes builds entries of a given count and reports the size of each block, so the
 * cases read as plain arrays.
 */
package com.dorderix.platform.ot.logger.android.handler.impl.utils;

import static org.junit.Assert.assertEquals;

import com.dorderix.platform.ot.logger.android.handler.impl.repositoryDB.db.LogEntity;
import com.dorderix.platform.ot.logger.core.model.Argument;
import com.dorderix.platform.ot.logger.core.model.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the background sending rests on: blocks of at most 100 logs, stored arguments read back. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static int[] blockSizes(int logs) {
        ArrayList<LogEntry> entries = new ArrayList<>();
        for (int i = 0; i < logs; i++) {
            // Only the count matters, so every entry is the same apart from its message.
            entries.add(new LogEntry(5, "T", "m" + i, new Throwable("no exception"), null, "2024-01-02T03:04:05.006Z"));
        }
        return Utils.getBlocksOfArraysLogs(entries).stream().mapToInt(List::size).toArray();
    }

    @Test
    public void logsAreSentInBlocksOfAtMost100WithNoEmptyBlock() {
        assertEquals("[1]", Arrays.toString(blockSizes(1)));
        assertEquals("[100]", Arrays.toString(blockSizes(100)));
        assertEquals("[100, 1]", Arrays.toString(blockSizes(101)));
        assertEquals("[100, 100]", Arrays.toString(blockSizes(200)));
        // For example, 250 entries give two full blocks and a last block of 50, with no empty
        // block.
        assertEquals("[100, 100, 50]", Arrays.toString(blockSizes(250)));
    }

    @Test
    public void storedArgumentsReadBackAsTheyWereLogged() {
        LogEntry logged = new LogEntry(4, "T", "hello", null,
                Arrays.asList(new Argument("t", "application_version", "7.5.0.1"), new Argument("a", "k", "v,w:1")), null);
        LogEntity stored = Utils.generateLogEntityFromLogEntry(logged);
        assertEquals("t.application_version:7.5.0.1,a.k:v,w:1", stored.attributes);

        LogEntry read = Utils.generateLogEntryFromLogEntity(stored);
        assertEquals(2, read.getArguments().size());
        // Reading back keeps "v,w:1" whole, so a comma inside a value does not start a new
        // argument.
        assertEquals("t.application_version:7.5.0.1", read.getArguments().get(0).toString());
        assertEquals("a.k:v,w:1", read.getArguments().get(1).toString());

        // an entry stored without arguments can still be read (and so sent)
        stored.attributes = Utils.generateLogEntityFromLogEntry(new LogEntry()).attributes;
        // An entry without arguments stores an empty string, and reading it back gives no
        // arguments at all.
        assertEquals("", stored.attributes);
        assertEquals(0, Utils.generateLogEntryFromLogEntity(stored).getArguments().size());
    }
}
