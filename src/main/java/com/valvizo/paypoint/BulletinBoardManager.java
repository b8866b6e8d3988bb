package com.valvizo.paypoint;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.value.BulletinBoard;

import java.util.List;

/**
 * Business logic on top of the bulletin board data layer.
 */
public class BulletinBoardManager {

    /**
     * Random selection from all current bulletin boards
     * @param payPointKey needed to access the community list for the given PayPoint
     * @return BulletinBoard contents, or null there aren't any currently active
     * @throws DataAccessException if database access fails.
     */
    public BulletinBoard getRandomCurrentBulletinBoard(int payPointKey) throws DataAccessException {
        // A new data bean is made on each call and nothing is cached, so every request reads the
        // current boards again.
        List<BulletinBoard> bulletinBoardList = new BulletinBoardDataBean().getCurrentBulletinBoards(payPointKey);
        return selectRandom(bulletinBoardList);
    }

    /**
     * Random selection from all current bulletin boards
     * @param payPointKey needed to access the community list for the given PayPoint
     * @return BulletinBoard contents, or null there aren't any currently active
     * @throws DataAccessException if database access fails.
     */
    public BulletinBoard getRandomCurrentBulletinBoardForWebClient(int payPointKey) throws DataAccessException {
        // Only the source list differs from the kiosk variant; the selection rules in selectRandom
        // are shared.
        List<BulletinBoard> bulletinBoardList = new BulletinBoardDataBean().getCurrentBulletinBoardsForWebClient(payPointKey);
        return selectRandom(bulletinBoardList);
    }

    /**
     * Random selection from all current station bulletin boards
     * @param payPointKey unique ID of PayPoint user is coming to payment from
     * @return a randomly selected bulletin board, or null if there aren't any currently active
     * @throws DataAccessException if database access fails
     */
    public BulletinBoard getRandomCurrentBulletinBoardForStation(int payPointKey) throws DataAccessException {
        List<BulletinBoard> bulletinBoardList = new BulletinBoardDataBean().getCurrentBulletinBoardsForStation(payPointKey);
        return selectRandom(bulletinBoardList);
    }

    /**
     * return a bulletin board from the given list selected at random
     * @param bulletinBoardList candidates to choose from
     * @return a randomly selected entry from the given list, or null if the list is null or empty
     */
    private BulletinBoard selectRandom(List<BulletinBoard> bulletinBoardList) {
        BulletinBoard bulletinBoard = null;
        // A null list and an empty list both fall through to return null, so callers must handle
        // null rather than an exception.
        if(bulletinBoardList != null && bulletinBoardList.size() > 0) {
            // Math.random() is in [0, 1), so the truncated index runs from 0 to size - 1 and never
            // equals size. With 3 boards, 0.99 * 3 = 2.97 truncates to 2.
            int bulletBoardIndex = (int) (Math.random() * bulletinBoardList.size()); // NOSONAR!
            bulletinBoard = bulletinBoardList.get(bulletBoardIndex);
        }
        return bulletinBoard;
    }
}
