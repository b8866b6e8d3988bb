/*
 * Load-test driver that simulates many stations polling the GTX server at once. The single
 * argument gives a thread count N; each thread registers a station named "StationN" through the
 * shared client singleton, looks up its pay station and pay point, and then polls forever. The
 * singleton is created before any thread starts because every thread fetches it with getInstance.
 */
package com.valvizo.xmlrpc;

import com.valvizo.system.SystemProperties;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayStation;

import org.apache.log4j.BasicConfigurator;

public class StationLoadTest
{

    public static void main(String[] args)
    {
        // Sends log4j output to the console so client-bean logging is visible.
        BasicConfigurator.configure();

        // A missing or non-numeric argument leaves this at 0, so the client is still created but
        // no threads start.
        int numThreads = 0;
        if (args.length == 1) {
            try {
                numThreads = Integer.parseInt(args[0]);
                System.out.println("Num Threads: " + numThreads);
            } catch (NumberFormatException nfe) {
                System.out.println("Number of Threadsneed to be an integer");
            }
        } else {
            System.out.println("One command-line arguments are required");
        }

        StationToGTXClientBean.createInstance(SystemProperties.getInstance().getGTXHostname());

        // Station names run from Station0 to Station(N-1), one per thread.
        for (int threadNo = 0; threadNo < numThreads; threadNo++) {
            System.out.println(threadNo + " Station" + threadNo);
            (new Thread(new MyRunnable(threadNo, "Station" + threadNo))).start();
        }
    }

    private static class MyRunnable implements Runnable
    {

        public final int threadNum;
        public final String stationName;

        public MyRunnable(int threadNo, String station)
        {
            threadNum = threadNo;
            stationName = station;

        }

        @Override
        public void run()
        {
            try {
                // Setup order matters: the station must be registered before its pay station can
                // be looked up by name, and its pay point comes from that pay station's key.
                StationToGTXClientBean cb = StationToGTXClientBean.getInstance();
                cb.registerStation(stationName);
                PayStation pStation = cb.getPayStationByName(stationName);
                PayPoint payPoint = cb.getPayPointByKey(pStation.getPayPointKey());
                int ct = 0;
                while (true) {
                    cb.getPrintJobMachineNameSelectionList(payPoint.getKey(), payPoint.isRequireClient(), false);
                    // True when ct is 0, 3, 6 and so on, so the bulletin board is fetched on the
                    // first pass and then about once a minute given the 20-second sleep.
                    if ((ct % 3) == 0) {
                        cb.getRandomCurrentBulletinBoard(payPoint.getKey());
                    }
                    try {
                        // Sleeps 20 seconds per pass; an interrupt ends the polling loop and the
                        // thread.
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                    System.out.println(threadNum);
                    ct++;
                }
            } catch (Exception e) {
                // Any exception, during setup or while polling, ends this thread after printing
                // the message; other threads keep running.
                System.out.print("Unable to get names via paypoint");
            }
        }
    }
}
