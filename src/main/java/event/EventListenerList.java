package event;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Holds listeners as class and listener pairs, for the port layers that run where
 * javax.swing.event is not available (Android).
 */
public class EventListenerList {
	private final ArrayList<Object> list = new ArrayList<Object>();

	/**
	 * Returns the listeners as a copy: class, listener, class, listener, ...
	 */
	public synchronized Object[] getListenerList() {
		return list.toArray();
	}

	public synchronized <T extends EventListener> void add(Class<T> t, T l) {
		if (l == null) return;
		list.add(t);
		list.add(l);
	}

	public synchronized <T extends EventListener> void remove(Class<T> t, T l) {
		for (int i = list.size() - 2; i >= 0; i -= 2) {
			if (list.get(i) == t && list.get(i + 1) == l) {
				list.remove(i + 1);
				list.remove(i);
				return;
			}
		}
	}
}
