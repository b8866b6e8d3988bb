/*
 * Loads, arranges and saves the links between pay points and one bulletin.
 * getAllPayPointToPayPointBulletinMap reads all pay points and the stored links, then fills the
 * gaps with new links, so callers get one entry per pay point. The other methods list, sort, rekey
 * or persist those links. Each database method opens its own work unit with requiresNew and ends
 * it in finally.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.PayPointBulletinDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointBulletin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayPointBulletinManager {

	public List<PayPointBulletin> getAllPayPointBulletins(int bulletinKey) throws DataAccessException {
		Map<PayPoint, PayPointBulletin> ppTOppbMap = this.getAllPayPointToPayPointBulletinMap(bulletinKey);
		return new ArrayList<PayPointBulletin>(ppTOppbMap.values());
	}

	/**
	 * Sorts a copy of the set by name using String.compareTo, so the order is case-sensitive and
	 * the set itself is unchanged.
	 */
	public List<PayPoint> getSortedPayPointList(Set<PayPoint> payPointSet) {
		final List<PayPoint> sortedPayPointList = new ArrayList<PayPoint>(payPointSet);
		Collections.sort(sortedPayPointList, new Comparator<PayPoint>() {
			@Override
			public int compare(PayPoint pp1, PayPoint pp2) {
				return pp1.getName().compareTo(pp2.getName());
			}
		});
		return sortedPayPointList;
	}

	public Map<Integer, PayPointBulletin> convertToKeyMap(
			Map<PayPoint, PayPointBulletin> payPointToPayPointBulletinMap) throws DataAccessException {
		// Rekeys the map by each pay point's numeric key. If two pay points share a key, only the
		// one iterated later remains.
		Map<Integer, PayPointBulletin> ppKeyTOppbMap = new HashMap<Integer, PayPointBulletin>(payPointToPayPointBulletinMap.keySet().size());
		Iterator<PayPoint> ppIterator = payPointToPayPointBulletinMap.keySet().iterator();
		while (ppIterator.hasNext()) {
			PayPoint pp = ppIterator.next();
			ppKeyTOppbMap.put(pp.getKey(), payPointToPayPointBulletinMap.get(pp));
		}
		return ppKeyTOppbMap;
	}

	public List<PayPointBulletin> persistAll(Collection<PayPointBulletin> payPointBulletins) throws DataAccessException {
		// All bulletins are persisted in one new work unit. The object returned by persist is
		// kept, so the result follows the input order with the stored objects. A
		// DataAccessException marks the unit for rollback before end runs, and is then rethrown.
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();

		List<PayPointBulletin> finalList = new ArrayList<PayPointBulletin>(payPointBulletins.size());
		try {
			PayPointBulletinDataBean payPointBulletinDataBean = new PayPointBulletinDataBean(sqlWorkUnit);
			sqlWorkUnit.begin();
			for (PayPointBulletin ppb : payPointBulletins) {
				ppb = payPointBulletinDataBean.persist(ppb);
				finalList.add(ppb);
			}
		} catch (DataAccessException ex) {
			sqlWorkUnit.rollbackOnEnd();
			throw ex;
		} finally {
			sqlWorkUnit.end();
		}

		return finalList;
	}

	public Map<PayPoint, PayPointBulletin> getAllPayPointToPayPointBulletinMap(int bulletinKey) throws DataAccessException {
		SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew();
		try {
			sqlWorkUnit.begin();

			PayPointDataBean payPointDataBean = new PayPointDataBean(sqlWorkUnit);
			List<PayPoint> allPayPointList = payPointDataBean.getAllPayPoints();

			PayPointBulletinDataBean payPointBulletinDataBean = new PayPointBulletinDataBean(sqlWorkUnit);
			List<PayPointBulletin> dbPayPointBulletinList = payPointBulletinDataBean.getPayPointBulletinsByBulletin(bulletinKey);

			// The index by key lets each stored link find its pay point object.
			Map<Integer, PayPoint> ppKeyTOppMap = new HashMap<Integer, PayPoint>(allPayPointList.size());
			for (PayPoint pp : allPayPointList) {
				ppKeyTOppMap.put(pp.getKey(), pp);
			}

			Map<PayPoint, PayPointBulletin> ppTOppbMap = new HashMap<PayPoint, PayPointBulletin>(allPayPointList.size());
			for (PayPointBulletin ppb : dbPayPointBulletinList) {
				PayPoint pp = ppKeyTOppMap.get(ppb.getPayPointKey());
				ppTOppbMap.put(pp, ppb);
			}

			// use new objects for all non-existent values
			for (PayPoint pp : allPayPointList) {
				// Lookups use the same PayPoint objects put in above. Example: three pay points
				// with one stored link yield one stored entry and two new entries for this
				// bulletin.
				PayPointBulletin ppb = ppTOppbMap.get(pp);
				if (ppb == null) {
					ppb = new PayPointBulletin(pp.getKey(), bulletinKey);
					ppTOppbMap.put(pp, ppb);
				}
			}

			return ppTOppbMap;
		} finally {
			sqlWorkUnit.end();
		}
	}
}
