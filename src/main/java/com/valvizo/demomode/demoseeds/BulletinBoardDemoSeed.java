/*
 * Upserts one bulletin board for each DemoBoardData entry. Each index's key is looked up, a new
 * BulletinBoard is created only when none exists, and every field is then overwritten from the
 * demo data and persisted. A rerun therefore resets edited demo boards and reactivates them. One
 * try wraps the whole loop, so the first failure is logged and the remaining entries are skipped.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.demomode.DemoBoardData;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.BulletinBoard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulletinBoardDemoSeed implements IDataSeed {

    private static final Logger log = LoggerFactory.getLogger(BulletinBoardDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        BulletinBoardDataBean bulletinBoardDataBean = new BulletinBoardDataBean(sqlWorkUnit);
        try {
            // With zero entries the loop body never runs and nothing is written.
            for (int boardSeedIndex = 0; boardSeedIndex < DemoBoardData.getNumberOfEntries(); boardSeedIndex++) {
                BulletinBoard board = bulletinBoardDataBean.getBulletinBoard(DemoBoardData.getKey(boardSeedIndex));
                if (board == null) {
                    board = new BulletinBoard();
                }
                // This runs even on a found board; it writes the same key the board was fetched
                // by, and a new board gets its identity here.
                board.setKey(DemoBoardData.getKey(boardSeedIndex));
                board.setActive(true);
                board.setName(DemoBoardData.getTitle(boardSeedIndex));
                board.setContent(DemoBoardData.getContent(boardSeedIndex));
                board.setStartDateTime(DemoBoardData.getStartDate(boardSeedIndex));
                board.setEndDateTime(DemoBoardData.getEndDate(boardSeedIndex));
                bulletinBoardDataBean.persist(board);
            }
        } catch (Exception ex) {
            log.error("Unable to seed Demo Bulletin Board Data: " + ex.getMessage(), ex);
        }

    }

}
