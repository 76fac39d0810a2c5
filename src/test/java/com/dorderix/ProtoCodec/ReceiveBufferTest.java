/*
 * Checks ReceiveBuffer's reads and writes: a read with a timeout waits for bytes that arrive
 * later, even across separate writes, and returns null when none come. Bytes that are read give
 * their space back, so large writes keep fitting while a small unread tail stays behind.
 */
package com.dorderix.ProtoCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveBufferTest {
    @Test
    public void aReadThatWaitsGetsDataThatArrivesInTimeAndNullAfterIt() throws Exception {
        ReceiveBuffer buffer = new ReceiveBuffer();
        buffer.WriteBytes(new byte[] {9}, 5, (byte) 0, 0);
        // The byte is already buffered, so the read returns at once.
        assertArrayEquals(new byte[] {9}, buffer.ReadBytes(5, 1, 1000, (byte) 0));
        // The writer sends two single bytes after 200 ms; the 3000 ms read of 2 waits and returns
        // both together.
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            buffer.WriteBytes(new byte[] {1}, 5, (byte) 0, 0);
            buffer.WriteBytes(new byte[] {2}, 5, (byte) 0, 0);
        });
        writer.start();
        assertArrayEquals(new byte[] {1, 2}, buffer.ReadBytes(5, 2, 3000, (byte) 0));
        // Nothing more is written, so the 200 ms read times out with null.
        assertNull(buffer.ReadBytes(5, 1, 200, (byte) 0));
    }

    @Test
    public void readBytesMakeRoomInABufferThatIsNeverDrained() {
        ReceiveBuffer buffer = new ReceiveBuffer();
        // This byte is never drained, so the buffer never empties.
        buffer.WriteBytes(new byte[1], 5, (byte) 0, 0);
        for (int i = 0; i < 3; i++) {
            // Three rounds of 70000 bytes each only fit if each read of 70000 frees its space;
            // after each round one byte remains.
            assertEquals(70000, buffer.WriteBytes(new byte[70000], 5, (byte) 0, 0));
            assertEquals(70000, buffer.ReadBytes(5, 70000, 0, (byte) 0).length);
        }
        assertEquals(1, buffer.AvailableBytes(5, (byte) 0));
    }
}
