/*
 * Reads, saves and filters bulletin board rows, and keeps one shared list of all boards in the
 * cache under a fixed key next to the per-entity cache entries. persist writes the row and then
 * patches that cached list in place. getAllBulletinBoards fills the list from the table on a miss
 * and hands callers a copy, and both methods touch the list only while holding the static lock.
 * The getCurrent methods build on that copy: first they filter by active flag and time window,
 * then by the board keys linked to a pay point, optionally limited to links allowed at the web
 * client or at a station.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.imagecache.ImageCacheManager;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.BulletinBoardTable;
import com.valvizo.util.DateUtil;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayPointBulletin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.ehcache.Element;

public class BulletinBoardDataBean extends DataBean {
	/**
	 * Static, so every instance shares this one monitor; the cached list is changed in place, so
	 * all reads and edits of it must hold this lock.
	 */
	private static final Object cacheListUpdateLock = new Object();

	public BulletinBoardDataBean() {}
	
	public BulletinBoardDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}
	
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
		if (dto instanceof BulletinBoard) {
			BulletinBoard bb = (BulletinBoard) dto;
			bb.setKey(getInt(rs, BulletinBoardTable.Key));
			bb.setName(getString(rs, BulletinBoardTable.Name));
			bb.setActive(getBoolean(rs, BulletinBoardTable.Active));
			bb.setStartDateTime(getDate(rs, BulletinBoardTable.StartDateTime));
			bb.setEndDateTime(getDate(rs, BulletinBoardTable.EndDateTime));
			bb.setContent(getString(rs, BulletinBoardTable.Content));
		}
	}

	public BulletinBoard persist(BulletinBoard bb) throws DataAccessException {
		UpdateDef updateDef = new UpdateDef(BulletinBoardTable.Table, getDbDriver());
		updateDef.addField(BulletinBoardTable.Name, bb.getName());
		updateDef.addField(BulletinBoardTable.Active, bb.isActive());
		updateDef.addField(BulletinBoardTable.StartDateTime, bb.getStartDateTime());
		updateDef.addField(BulletinBoardTable.EndDateTime, bb.getEndDateTime());
		// The stored content is the value returned by ImageCacheManager.addImageServletReference,
		// not bb's own content, and this line does not write that result back to bb.
		updateDef.addField(BulletinBoardTable.Content, ImageCacheManager.addImageServletReference(bb.getContent()));
		
		persistDTO(bb, updateDef, BulletinBoardTable.PK_BULLETINBOARD);
		
		// Runs only after persistDTO returns; if persistDTO throws, the exception propagates and
		// neither cache is touched.
		updateBulletinBoardListCache(bb);
		return putCachedEntity(bb);
	}
	
	/**
	 * Brings the cached all-boards list in line with bb. An entry with the same key is replaced,
	 * or removed if bb is deleted; when no entry shares bb's key, bb is appended. If the list is
	 * not cached yet, nothing happens and the next getAllBulletinBoards reads the table instead.
	 */
	private void updateBulletinBoardListCache(BulletinBoard bb) {
		String cacheKey = "AllBulletinBoards";
		Element cacheEntry = getCache().get(cacheKey);
		if (cacheEntry == null) {
			return;
		}
		
		synchronized (cacheListUpdateLock) {
			@SuppressWarnings("unchecked")
			List<BulletinBoard> bbList = (List<BulletinBoard>) cacheEntry.getObjectValue();
			boolean updated = false;
			// Linear scan by key that stops at the first match, so at most one entry changes.
			// Example: keys [3, 7, 9] and bb key 7 gives index 1 replaced, or [3, 9] when bb is
			// deleted.
			for (int i = 0; i < bbList.size(); ++i) {
				if (bbList.get(i).getKey() == bb.getKey()) {
					if (bb.isDeleted()) {
						bbList.remove(i);
					} else {
						bbList.set(i, bb);
					}
					updated = true;
					break;
				}
			}
			if (!updated) {
				bbList.add(bb);
			}
		}
	}

	/**
	 * Always returns a fresh copy, so callers such as the getCurrent filters can remove items
	 * without altering the cached list.
	 */
	public List<BulletinBoard> getAllBulletinBoards() throws DataAccessException {
		String cacheKey = "AllBulletinBoards";
		Element cacheEntry = getCache().get(cacheKey);
		if (cacheEntry != null) {
			synchronized (cacheListUpdateLock) {
				// The copy is taken under the lock so it cannot interleave with an in-place patch
				// from updateBulletinBoardListCache.
				return new ArrayList<BulletinBoard>((List<BulletinBoard>)cacheEntry.getObjectValue());
			}
		}
		
		// On a miss the whole table is selected with no parameters.
		QueryDef queryDef = new QueryDef(BulletinBoardTable.Table, getDbDriver());
		
		List<BulletinBoard> bbList = this.<BulletinBoard>getList(BulletinBoard.class, queryDef.getSelectSQL());
		
		synchronized (cacheListUpdateLock) {
			// The list from getList itself becomes the cached value; the caller gets a separate
			// copy, so later edits by the caller never reach the cache.
			getCache().put(new Element(cacheKey, bbList));
			return new ArrayList<BulletinBoard>(bbList);
		}
	}

	/**
	 * Works on the copy from getAllBulletinBoards. The bounds are inclusive because after and
	 * before are strict: with now at 12:00, a board starting exactly at 12:00 or ending exactly at
	 * 12:00 is kept. A null start or end removes the board.
	 */
	public List<BulletinBoard> getCurrentBulletinBoards() throws DataAccessException {
		List<BulletinBoard> bbList = getAllBulletinBoards();
		
		// Keep only active boards whose start and end times enclose the current time
		Iterator<BulletinBoard> bbIter = bbList.iterator();
		Timestamp now = DateUtil.getCurrentTimestamp();
		while (bbIter.hasNext()) {
			BulletinBoard bb = bbIter.next();
			if (!bb.isActive()) {
				bbIter.remove();
			} else if (bb.getStartDateTime() == null || bb.getStartDateTime().after(now)) {
				bbIter.remove();
			} else if (bb.getEndDateTime() == null || bb.getEndDateTime().before(now)) {
				bbIter.remove();
			}
		}
		
		return bbList;
	}
	
	/**
	 * Keeps only current boards whose key appears among the pay point's bulletin links, so a pay
	 * point with no links gets an empty list. The link bean shares this bean's SqlWorkUnit.
	 */
	public List<BulletinBoard> getCurrentBulletinBoards(int payPointKey) throws DataAccessException {
		List<BulletinBoard> bbList = getCurrentBulletinBoards();
		PayPointBulletinDataBean ppbData = new PayPointBulletinDataBean(getSqlWorkUnit());
		List<PayPointBulletin> ppbList = ppbData.getPayPointBulletinsByPayPoint(payPointKey);
		// A set gives quick membership tests per board, and duplicate links collapse to one key.
		Set<Integer> ppbBulletinKeys = new HashSet<Integer>();
		for (PayPointBulletin ppb : ppbList) {
			ppbBulletinKeys.add(ppb.getBulletinKey());
		}
		Iterator<BulletinBoard> bbIter = bbList.iterator();
		while (bbIter.hasNext()) {
			BulletinBoard bb = bbIter.next();
			if (!ppbBulletinKeys.contains(bb.getKey())) {
				bbIter.remove();
			}
		}
		return bbList;
	}

	/**
	 * Like the pay-point filter, but only links flagged as allowed at the web client count.
	 * Example: board 5 is linked without that flag, so it is dropped even though it is current.
	 */
	public List<BulletinBoard> getCurrentBulletinBoardsForWebClient(int payPointKey) throws DataAccessException {
		List<BulletinBoard> bbList = getCurrentBulletinBoards();
		PayPointBulletinDataBean ppbData = new PayPointBulletinDataBean(getSqlWorkUnit());
		List<PayPointBulletin> ppbList = ppbData.getPayPointBulletinsByPayPoint(payPointKey);
		Set<Integer> ppbBulletinKeys = new HashSet<Integer>();
		for (PayPointBulletin ppb : ppbList) {
			if (ppb.isAllowedAtWebClient()) {
				ppbBulletinKeys.add(ppb.getBulletinKey());
			}
		}
		Iterator<BulletinBoard> bbIter = bbList.iterator();
		while (bbIter.hasNext()) {
			BulletinBoard bb = bbIter.next();
			if (!ppbBulletinKeys.contains(bb.getKey())) {
				bbIter.remove();
			}
		}
		return bbList;
	}

	/**
	 * Like the web-client variant, but only links flagged as allowed at a station count.
	 */
	public List<BulletinBoard> getCurrentBulletinBoardsForStation(int payPointKey) throws DataAccessException {
		List<BulletinBoard> bbList = getCurrentBulletinBoards();
		PayPointBulletinDataBean ppbData = new PayPointBulletinDataBean(getSqlWorkUnit());
		List<PayPointBulletin> ppbList = ppbData.getPayPointBulletinsByPayPoint(payPointKey);
		Set<Integer> ppbBulletinKeys = new HashSet<Integer>();
		for (PayPointBulletin ppb : ppbList) {
			if (ppb.isAllowedAtStation()) {
				ppbBulletinKeys.add(ppb.getBulletinKey());
			}
		}
		Iterator<BulletinBoard> bbIter = bbList.iterator();
		while (bbIter.hasNext()) {
			BulletinBoard bb = bbIter.next();
			if (!ppbBulletinKeys.contains(bb.getKey())) {
				bbIter.remove();
			}
		}
		return bbList;
	}

	/**
	 * Looks in the per-entity cache first. On a miss it selects by key and returns whatever
	 * putCachedEntity returns for the loaded object.
	 */
	public BulletinBoard getBulletinBoard(int bulletinBoardKey) throws DataAccessException {
		BulletinBoard cachedEntity = getCachedEntity(BulletinBoard.class, bulletinBoardKey);
		if (cachedEntity != null) {
			return cachedEntity;
		}
		
		QueryDef queryDef = new QueryDef(BulletinBoardTable.Table, getDbDriver());
		queryDef.addParameter(BulletinBoardTable.Key, bulletinBoardKey);
		
		BulletinBoard bb = getDTO(BulletinBoard.class, queryDef.getSelectSQL());
		return putCachedEntity(bb);
	}

}
