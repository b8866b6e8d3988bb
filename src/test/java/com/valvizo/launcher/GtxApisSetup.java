package com.valvizo.launcher;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.NetZtouchDeviceType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.Purse;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.ZPayVendor;

import java.util.ArrayList;
import java.util.List;

/**
 * What an administrator sets up in the Control Center before terminals can pay: one pay point
 * that takes every purse, a netZcom terminal there that pays from the purses in turn, and the
 * Samsung and Ricoh print vendors. Run as a program of its own against the running GTX's database.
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
        payPoint = manager.savePayPoint(payPoint, purses, new ArrayList<PaymentOverride>());
        NetZcom unified = new NetZcom();
        unified.setMacAddress(GtxMachineApisTest.UNIFIED_TERMINAL_MAC);
        unified.setAccountID(GtxMachineApisTest.UNIFIED_TERMINAL_MAC);
        unified.setDeviceID("Terminal 2");
        unified.setPayPointKey(payPoint.getKey());
        unified.setPayMethod(PayMethodType.UNIFIED);
        unified.setDeviceType(NetZtouchDeviceType.Model5800);
        ValviZoUser admin = new ValviZoUser();
        admin.setAccountID("admin");
        ValviZoUserToken token = new ValviZoUserToken();
        token.setValviZoUser(admin);
        new NetZcomManager().saveNetZcom(unified, null, token, payPoint.getKey(), null);
        // the print vendors whose pay apps send job logs
        for (String name : new String[] {"Samsung", "Ricoh"}) {
            ZPayVendor vendor = new ZPayVendor();
            vendor.setAccountID(name);
            vendor.setUpdateByUserID("admin");
            new ZPayVendorDataBean().persist(vendor);
        }
        ValviZoDataSource.getInstance().close();
        System.exit(0);
    }
}
