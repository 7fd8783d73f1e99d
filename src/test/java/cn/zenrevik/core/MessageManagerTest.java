/*
 * Checks MessageManager dispatch to app observers, each of which records its name and whether it
 * ran on the main looper into a shared list. Calls are held until the main looper runs, duplicate
 * registrations and unregistered observers are handled, and an observer removed during dispatch
 * makes no one else miss the call.
 */
package cn.zenrevik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.ext.AppObserver;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
	private final List<String> heard = new ArrayList<String>();

	private AppObserver observer(final String name) {
		return new AppObserver() {
			@Override
			public void IAppObserver_OnLowMemory() {
				heard.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
			}
		};
	}

	private void lowMemory(MessageManager mm) {
		mm.sendImmediate(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			public void call() {
				ob.IAppObserver_OnLowMemory();
			}
		});
	}

	@Test
	public void asyncNotifyReachesEachObserverOnceOnTheMainLooper() throws Exception {
		MessageManager mm = MessageManager.getInstance();
		AppObserver a = observer("a");
		AppObserver b = observer("b");
		mm.registerObserver(MessageID.OBSERVER_APP, a);
		// The second registration of a must not add a second call; the expected list holds a only
		// once.
		mm.registerObserver(MessageID.OBSERVER_APP, a);
		mm.registerObserver(MessageID.OBSERVER_APP, b);
		Thread worker = new Thread(() -> lowMemory(mm));
		worker.start();
		worker.join();
		// The worker has already finished sending, yet nothing is heard until the main looper is
		// idled, so the call is posted there rather than run on the sending thread.
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("a@main", "b@main"), heard);

		mm.unregisterObserver(MessageID.OBSERVER_APP, a);
		lowMemory(mm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("a@main", "b@main", "b@main"), heard);
		// getInstance is shared across tests, so each test unregisters its observers before it
		// ends.
		mm.unregisterObserver(MessageID.OBSERVER_APP, b);
	}

	@Test
	public void observerRemovedDuringDispatchDoesNotSkipTheNext() {
		MessageManager mm = MessageManager.getInstance();
		final AppObserver c = observer("c");
		AppObserver remover = new AppObserver() {
			@Override
			public void IAppObserver_OnLowMemory() {
				heard.add("remover");
				mm.unregisterObserver(MessageID.OBSERVER_APP, this);
			}
		};
		mm.registerObserver(MessageID.OBSERVER_APP, remover);
		mm.registerObserver(MessageID.OBSERVER_APP, c);
		lowMemory(mm);
		shadowOf(Looper.getMainLooper()).idle();
		// c must still be reached after remover drops itself from the list mid-dispatch.
		assertEquals(List.of("remover", "c@main"), heard);
		mm.unregisterObserver(MessageID.OBSERVER_APP, c);
	}
}
