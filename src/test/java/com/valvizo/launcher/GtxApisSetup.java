package com.valvizo.launcher;

import com.valvizo.cache.CacheManager;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.List;

/**
 * What an administrator sets up in the Control Center before terminals can pay: one pay point
 * that takes every purse. Run as a program of its own against the running GTX's database.
 */
public final class GtxApisSetup {

    public static void main(String[] args) throws Exception {
        SystemProperties.getInstance().open();
        CacheManager.getInstance().initialize();
        ValviZoDataSource.getInstance().openSystemDataSource();
        PayPointManager manager = new PayPointManager();
        PayPoint payPoint = new PayPoint();
        payPoint.setName("Front desk");
        List<PayPointPurse> purses = new ArrayList<PayPointPurse>();
        for (Purse purse : manager.getAllPurses()) {
            PayPointPurse payPointPurse = new PayPointPurse();
            payPointPurse.setPurseKey(purse.getKey());
            purses.add(payPointPurse);
        }
        manager.savePayPoint(payPoint, purses, new ArrayList<PaymentOverride>());
        ValviZoDataSource.getInstance().close();
        System.exit(0);
    }
}
