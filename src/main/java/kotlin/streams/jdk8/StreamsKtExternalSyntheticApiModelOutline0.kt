/*
 * Holds stateless static one-line wrappers, each building a JDK object or making one call on its
 * argument and returning the result, so calls may come in any order.
 */
package kotlin.streams.jdk8

import java.io.IOException
import java.io.UncheckedIOException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock
import java.util.stream.Stream
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(e: IOException): UncheckedIOException {
        return UncheckedIOException(e)
    }

    @JvmStatic
    fun m(o: `ClassValueCtorCache$cache$1`, c: Class<*>): Any? {
        return o.get(c)
    }

    /**
     * merge appends joiner1's joined content to joiner, without joiner1's prefix or suffix, and
     * returns joiner itself.
     */
    @JvmStatic
    fun m(joiner: StringJoiner, joiner1: StringJoiner): StringJoiner {
        return joiner.merge(joiner1)
    }

    @JvmStatic
    fun m(): CompletableFuture<Any?> {
        return CompletableFuture()
    }

    /**
     * The Lock is a read view of the same StampedLock, so writers wait until it is unlocked.
     */
    @JvmStatic
    fun m(lock: StampedLock): Lock {
        return lock.asReadLock()
    }

    @JvmStatic
    fun m_2(): StampedLock {
        return StampedLock()
    }

    /**
     * The array is spread as varargs, so an empty array yields an empty stream.
     */
    @JvmStatic
    fun m(os: Array<Any?>): Stream<Any?> {
        return Stream.of(*os)
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    @JvmStatic
    fun m_3() {
    }

    /**
     * StampedLock is not reentrant, so locking this view twice on one thread blocks.
     */
    @JvmStatic
    fun `m$1`(lock: StampedLock): Lock {
        return lock.asWriteLock()
    }
}
