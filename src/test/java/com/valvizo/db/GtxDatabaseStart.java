package com.valvizo.db;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.db.seed.Seeder;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.db.updater.Updater;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ClassType;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;

/**
 * The database part of GTXLauncher.startService() (cache manager, system data source, Updater,
 * Seeder), run as a program of its own so each start is a fresh JVM like a server start. With the
 * argument "newRecords" it then saves two new users and a new class and prints their keys.
 * With the arguments "dataUpdate" and a data update class name it runs only that update, in a work
 * unit of its own as Updater.dataUpdate() does, on the database as it stands.
 */
public final class GtxDatabaseStart {

    public static void main(String[] args) {
        try {
            start(args);
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(String[] args) throws Exception {
        SystemProperties.getInstance().open();
        CacheManager.getInstance().initialize();
        ValviZoDataSource.getInstance().openSystemDataSource();
        if (args.length > 1 && args[0].equals("dataUpdate")) {
            SqlWorkUnit transaction = SqlWorkUnit.requiresNew();
            try {
                transaction.begin();
                BaseDataUpdate update = (BaseDataUpdate) Class.forName(args[1]).getDeclaredConstructor().newInstance();
                update.setWorkUnit(transaction);
                update.performUpdate();
            } catch (Exception ex) {
                transaction.rollbackOnEnd();
                throw ex;
            } finally {
                transaction.end();
            }
            ValviZoDataSource.getInstance().close();
            return;
        }
        new Updater(ValviZoDataSource.getInstance(), ValviZoDatabase.goprintdb).runUpdater();
        new Seeder(ValviZoDataSource.getInstance()).runSeeder();
        if (args.length > 0 && args[0].equals("newRecords")) {
            StringBuilder keys = new StringBuilder("KEYS");
            for (int i = 0; i < 2; i++) {
                ValviZoUser user = new ValviZoUser();
                user.setAccountID("user" + System.nanoTime());
                user.setPassword("");
                user.setUpdateByUserID("test");
                keys.append(' ').append(new ValviZoUserDataBean().persist(user).getKey());
            }
            ValviZoClass valviZoClass = new ValviZoClass();
            valviZoClass.setClassName("class" + System.nanoTime());
            valviZoClass.setClassType(ClassType.USERS);
            valviZoClass.setUpdateByUserID("test");
            keys.append(' ').append(new ValviZoClassDataBean().persist(valviZoClass).getKey());
            System.out.println(keys);
        }
        ValviZoDataSource.getInstance().close();
    }
}
