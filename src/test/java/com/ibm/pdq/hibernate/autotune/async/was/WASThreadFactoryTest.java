/*
 * Checks that a thread from the factory runs its Runnable, here a latch countdown, within ten
 * seconds, and that starting the same thread again throws UnableToStartException.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.asynchbeans.ThreadWorkManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WASThreadFactoryTest {

	@Test
	void threadRunsItsWorkOnTheWorkManagerAndStartsOnce() throws InterruptedException {
		CountDownLatch ran = new CountDownLatch(1);
		Thread thread = new WASThreadFactory(new ThreadWorkManager()).newThread(ran::countDown);
		thread.start();
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		assertThrows(UnableToStartException.class, thread::start);
	}
}
