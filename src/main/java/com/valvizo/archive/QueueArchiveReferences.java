/*
 * Registry that hands out a QueueArchiveReference per queue number, keyed by the number's decimal
 * string. All methods synchronize on the registry instance.
 */
package com.valvizo.archive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueArchiveReferences {
private final Map<String, QueueArchiveReference> queueNumQueueArchiveRefMap = new HashMap<String, QueueArchiveReference>();
	

	/**
	 * Creates the entry on first request, so repeated calls for one queue share one instance until
	 * clear is called.
	 */
	public synchronized QueueArchiveReference getQueueArchiveRef(int queueno) {
		String key = Integer.toString(queueno);
		QueueArchiveReference value = null;
		value = queueNumQueueArchiveRefMap.get(key);
		if (value == null) {
			value = new QueueArchiveReference(queueno);
			queueNumQueueArchiveRefMap.put(key, value);
		}
	    return value;
	}
	
    /**
     * Returns a read-only snapshot in HashMap order, which has no defined sequence.
     */
    public synchronized List<QueueArchiveReference> getReferences() {
        return Collections.unmodifiableList(new ArrayList<QueueArchiveReference>(queueNumQueueArchiveRefMap.values()));
    }
    
    public synchronized void clear() {
        queueNumQueueArchiveRefMap.clear();
    }
}
