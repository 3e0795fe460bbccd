/*
 * Calls the static helpers of StreamsKt$$ExternalSyntheticApiModelOutline0 from Java and judges
 * each result by its behaviour: an exception's cause, a stream's elements and count, and the locks
 * two Lock views take on one StampedLock.
 */
package kotlin.streams.jdk8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

/** The Kotlin helper object's static helpers, called from Java. */
public class StreamsKtHelpersTest {

    @Test
    public void helpersWrapAnIOExceptionStreamAnArrayAndViewAStampedLock() {
        IOException cause = new IOException("disk");
        // The cause must be the very IOException passed in.
        assertSame(cause, StreamsKt$$ExternalSyntheticApiModelOutline0.m(cause).getCause());

        // Order and the null element must survive into the stream.
        assertArrayEquals(new Object[] {"a", null, 3},
                StreamsKt$$ExternalSyntheticApiModelOutline0.m(new Object[] {"a", null, 3}).toArray());
        assertEquals(0, StreamsKt$$ExternalSyntheticApiModelOutline0.m(new Object[0]).count());

        StampedLock lock = StreamsKt$$ExternalSyntheticApiModelOutline0.m_2();
        Lock read = StreamsKt$$ExternalSyntheticApiModelOutline0.m(lock);
        Lock write = StreamsKt$$ExternalSyntheticApiModelOutline0.m$1(lock);
        read.lock();
        assertTrue(lock.isReadLocked());
        // While the read view holds the lock, the write view's tryLock fails; it succeeds once
        // read is released.
        assertFalse(write.tryLock());
        read.unlock();
        assertTrue(write.tryLock());
        assertTrue(lock.isWriteLocked());
        write.unlock();
        assertFalse(lock.isWriteLocked());
    }
}
