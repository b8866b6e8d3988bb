package com.valvizo.station;

import com.valvizo.accounting.QuotaManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.extended.Price;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.paypoint.PayStationManager;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.CashierPaymentType;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.PrintQueueState;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationModeType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.PrintServer;
import com.valvizo.value.Purse;
import com.valvizo.value.TranNoteType;
import com.valvizo.value.ValviZoUser;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What an administrator sets up before a user pays at the station, through the GTX's managers: a
 * queue priced by the seeded price sheet on the print server that the agent on printhost registers;
 * the pay station record named after station.hostname (pay mode, ID and password sign-in, the queue
 * attached) and its pay point offering the seeded Quota purse (the only purse the seeded licence
 * data has); user ann (password abc) in the Default User Class with 5.00 deposited by the cashier.
 * Then the agent sends a 3-page job of hers, which the GTX holds. Runs as a program of its own
 * against the running GTX's database, before the station starts, so the GTX reads these records
 * fresh when it first needs them.
 */
public final class StationGtxSetup {

    /**
     * An exception thrown out of main ends the JVM with status 1. StationUITest checks for 0 and
     * shows this program's .out file otherwise.
     */
    public static void main(String[] args) throws Exception {
        SystemProperties.getInstance().open();
        CacheManager.getInstance().initialize();
        ValviZoDataSource.getInstance().openSystemDataSource();
        // The system policy goes into the cache before any of the managers below run.
        CacheManager.getSystemPolicyCache().setSystemPolicy(new SystemPolicyDataBean().getSystemPolicy());
        ValviZoUserToken admin = new ValviZoUserManager().getValviZoUserToken("admin");

        // the print agent on printhost registers; the administrator gives it a queue priced by the seeded sheet
        AgentToGTXClientBean agent = new AgentToGTXClientBean("localhost:" + SystemProperties.getInstance().getGTXListenerPort());
        // Registers through the GTX listener port, as the agent on printhost would. The returned
        // server's key ties the queue and the job to it.
        PrintServer server = agent.registerAgent("printhost", PrintSpoolerType.CUPS, "Linux", "6", "17");
        PrintQueue queue = new PrintQueue();
        queue.setPrintServerKey(server.getKey());
        queue.setQueueName("Laser");
        queue.setDriverName("Generic");
        queue.setPrintQueueState(PrintQueueState.ACTIVE);
        queue.setPriceSheetID(1);
        // persist returns the stored queue, which is reassigned because its queue number is read
        // from it further down.
        queue = new PrintQueueDataBean().persist(queue);

        PayStationManager stations = new PayStationManager();
        String name = SystemProperties.getInstance().getStationHostname();
        PayStation station = stations.getPayStationByName(name);
        // A station record of this name is reused, so running the setup again does not create a
        // second one.
        if (station == null) {
            station = stations.createPayStation(name);
        }
        station.setPayStationMode(StationModeType.PayMode);
        station.setInitialView(StationInitialViewType.SignIn);
        station.setAuthType(PayStationAuthenticationType.standardAuth);
        // One queue key, built from the server key and the queue number, is the only queue
        // attached to the station.
        List<String> attached = List.of(QueueKeyUtil.getQueueKey(queue.getPrintServerKey(), queue.getQueueNo()));
        stations.savePayStation(station, attached, admin.getValviZoUser(), -1, new ArrayList<String>());

        PayPointManager payPoints = new PayPointManager();
        PayPoint payPoint = payPoints.getPayPoint(station.getPayPointKey());
        // Relies on the seeded data listing the Quota purse first; with no purses at all, get(0)
        // throws.
        Purse quota = payPoints.getAllPurses().get(0); // the seeded Quota purse of the Default User Class
        PayPointPurse offered = new PayPointPurse();
        offered.setPurseKey(quota.getKey());
        payPoints.savePayPoint(payPoint, List.of(offered), new ArrayList<PaymentOverride>());

        ValviZoUser ann = new ValviZoUser();
        ann.setAccountID("ann");
        ann.setFirstName("Ann");
        // The password is stored as MD5Base64 of the plain text, the encoding MD5Base64Test
        // checks.
        ann.setPassword(MD5Base64.encode("abc"));
        ann.setActive(true);
        ann.setUpdateByUserID("admin");
        ann = new ValviZoUserDataBean().persist(ann);
        new ValviZoUserManager().updateInternalClassMember(ann.getKey(), 2, "admin");
        TranNoteType note = new TranNoteType();
        note.setNote("desk");
        // The 5.00 deposit is the balance the station test expects to see before paying, and 4.70
        // after the 0.30 charge.
        new QuotaManager().adjustPurseBalanceChecked(ann.getKey(), quota.getKey(), new Price(5.0), admin, note, CashierPaymentType.Cash, false);

        PrintJob job = new PrintJob();
        job.setPrintServerKey(server.getKey());
        job.setQueueNo(queue.getQueueNo());
        // The original queue is the same queue, because the job has not been moved.
        job.setOriginalQueueNo(queue.getQueueNo());
        job.setJobNo(1);
        job.setDocumentTitle("report.pdf");
        job.setUserName("ann");
        job.setNotifyName("ann");
        job.setMachineName("ann-laptop");
        job.setPages(3);
        job.setCopies(1);
        // The GTX holds this job, which the station then lists as report.pdf.
        agent.processNewPrintJobs(List.of(job));
        // The data source is closed before System.exit ends the program with status 0.
        ValviZoDataSource.getInstance().close();
        System.exit(0);
    }
}
