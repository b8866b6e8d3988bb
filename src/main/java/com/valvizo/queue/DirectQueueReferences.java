/*
 * Keeps one DirectQueueReference per queue number, creating it on first request.
 */
package com.valvizo.queue;

import java.util.HashMap;
import java.util.Map;

public class DirectQueueReferences
{
	private final Map<Integer, DirectQueueReference> queueKeyToDirectQueueReferenceMap = new HashMap<Integer, DirectQueueReference>();

    /**
     * Synchronized get-or-create, so two callers asking for the same new queue number receive the
     * same instance.
     */
    public synchronized DirectQueueReference getDirectQueueReference(int queueno)
    {
		DirectQueueReference value = null;
        value = queueKeyToDirectQueueReferenceMap.get(queueno);
		
		if (value == null)
        {
			value = new DirectQueueReference(queueno);
			queueKeyToDirectQueueReferenceMap.put(queueno, value);
		}
		
		return value;
	}
}
