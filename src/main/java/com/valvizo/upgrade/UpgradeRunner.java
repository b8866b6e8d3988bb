/*
 * Runs the data upgrade as a Runnable: it opens a connection to the source database described by
 * the context, begins one work unit on it and one for the target, then runs each section class in
 * the fixed order below, passing both units and the context. The outcome is reported only through
 * the context's UpgradeStatus: failed and exception on error, and finished at the end whatever the
 * outcome. A section failure stops the loop, marks the target unit for rollback and rethrows to
 * the outer handler; the finally block then ends both units and closes the source connection.
 */
package com.valvizo.upgrade;

import com.valvizo.db.DataSource;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.upgrade.sections.AdminUserSection;
import com.valvizo.upgrade.sections.BlackboardSection;
import com.valvizo.upgrade.sections.CBordSection;
import com.valvizo.upgrade.sections.ClassesSection;
import com.valvizo.upgrade.sections.ClientSettingsSection;
import com.valvizo.upgrade.sections.DNSSection;
import com.valvizo.upgrade.sections.DequeuedJobSection;
import com.valvizo.upgrade.sections.ExternalAuthSection;
import com.valvizo.upgrade.sections.IUpgradeSection;
import com.valvizo.upgrade.sections.LDAPSection;
import com.valvizo.upgrade.sections.NDSSection;
import com.valvizo.upgrade.sections.NetLinkSection;
import com.valvizo.upgrade.sections.NuVisionSection;
import com.valvizo.upgrade.sections.PayStationSection;
import com.valvizo.upgrade.sections.PriceSheetEntrySection;
import com.valvizo.upgrade.sections.PriceSheetSection;
import com.valvizo.upgrade.sections.PrintQueueSection;
import com.valvizo.upgrade.sections.PrintServerSection;
import com.valvizo.upgrade.sections.QRuleSection;
import com.valvizo.upgrade.sections.QuotaUserSection;
import com.valvizo.upgrade.sections.ScheduledAllowanceSection;
import com.valvizo.upgrade.sections.ScheduledQuotaSection;
import com.valvizo.upgrade.sections.SystemPolicySection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The runner for the data upgrade.  Reads the data from GS 3 and upgrades the data
 * and writes it to the GS 4 database.
 */
public class UpgradeRunner implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(UpgradeRunner.class);

    private final UpgradeContext upgradeContext;
    /**
     * Run order of the sections; each class needs an accessible no-argument constructor because
     * run() creates it with newInstance. The display order in UpgradeStatus is a separate list, so
     * reordering here does not reorder the status view (for example PriceSheetSection runs before
     * PriceSheetEntrySection, while the status lists price sheet entries first).
     */
    private static final List<Class<? extends IUpgradeSection>> upgradeSections = new ArrayList<>();

    static {
        upgradeSections.add(ClassesSection.class);
        upgradeSections.add(QRuleSection.class);
        upgradeSections.add(PriceSheetSection.class);
        upgradeSections.add(PriceSheetEntrySection.class);
        upgradeSections.add(DNSSection.class);
        upgradeSections.add(QuotaUserSection.class);
        upgradeSections.add(AdminUserSection.class);
        upgradeSections.add(PrintServerSection.class);
        upgradeSections.add(PrintQueueSection.class);
        upgradeSections.add(ScheduledAllowanceSection.class);
        upgradeSections.add(ScheduledQuotaSection.class);
        upgradeSections.add(NDSSection.class);
        upgradeSections.add(BlackboardSection.class);
        upgradeSections.add(CBordSection.class);
        upgradeSections.add(NuVisionSection.class);
        upgradeSections.add(ExternalAuthSection.class);
        upgradeSections.add(LDAPSection.class);
        upgradeSections.add(NetLinkSection.class);
        upgradeSections.add(PayStationSection.class);
        upgradeSections.add(ClientSettingsSection.class);
        upgradeSections.add(DequeuedJobSection.class);
        upgradeSections.add(SystemPolicySection.class);
    }

    public UpgradeRunner(UpgradeContext upgradeContext) {
        this.upgradeContext = upgradeContext;
    }

    /**
     * Builds the JDBC URL from the configured driver, server and database, then opens a new
     * DataSource with the driver class name, schema and credentials. ClassNotFoundException or
     * SQLException propagate to run(), where they are recorded as a failure before either work
     * unit exists.
     */
    private DataSource getGS3DataSource() throws ClassNotFoundException, SQLException {
        DataSource dataSource = DataSource.getNewInstance();
        String url = upgradeContext.getUpgradeDBInfo().getDriver()
                .createUrl(upgradeContext.getUpgradeDBInfo().getServer(), upgradeContext.getUpgradeDBInfo().getDatabase());
        dataSource.open(upgradeContext.getUpgradeDBInfo().getDriver().getDriverClassName(), url,
                upgradeContext.getUpgradeDBInfo().getSchema(),
                upgradeContext.getUpgradeDBInfo().getUserId(), upgradeContext.getUpgradeDBInfo().getPassword());
        return dataSource;
    }

    public void run() {
        DataSource dataSource = null;
        SqlWorkUnit gs3WorkUnit = null;
        SqlWorkUnit gs4WorkUnit = null;

        // iterate through all the upgrade sections.
        try {
            dataSource = getGS3DataSource();
            gs3WorkUnit = SqlWorkUnit.requiresNew(dataSource);
            gs3WorkUnit.begin();
            // No data source is passed here, unlike the source unit above; both units stay open
            // across all sections so each section can read from one and write to the other.
            gs4WorkUnit = SqlWorkUnit.requiresNew();
            gs4WorkUnit.begin();

            for (Class<? extends IUpgradeSection> upgradeSectionClass : upgradeSections) {
                try {
                    // A new section instance is made on each pass; instantiation errors are caught
                    // by the same handler and roll back the target unit just like a failure inside
                    // performUpgrade.
                    IUpgradeSection upgradeSection = upgradeSectionClass.newInstance();
                    upgradeSection.performUpgrade(gs3WorkUnit, gs4WorkUnit, upgradeContext);
                } catch (Exception ex) {
                    // Marks the target unit so its end() in the finally block rolls back; without
                    // this, the work of sections that finished before the failure would be kept.
                    gs4WorkUnit.rollbackOnEnd();
                    throw ex;
                }
            }
        } catch (Exception ex) {
            log.error("Upgrade failed.", ex);
            // Failed and exception are set while holding the status object's monitor, so code that
            // locks the same object reads them as a pair.
            synchronized (upgradeContext.getUpgradeStatus()) {
                upgradeContext.getUpgradeStatus().setFailed(true);
                upgradeContext.getUpgradeStatus().setException(ex);
            }
        } finally {
            try {
                // Errors ending the source unit are swallowed, so a problem there neither replaces
                // the recorded outcome nor stops the target unit from being ended.
                if (gs3WorkUnit != null) {
                    gs3WorkUnit.end();
                }
            } catch (Exception ex) {
                // ignore
            }

            try {
                // Ending the GS 4 unit commits it unless it was marked for rollback; a failure
                // here is logged and sets the failed flag.
                if (gs4WorkUnit != null) {
                    gs4WorkUnit.end();
                }
            } catch (Exception ex) {
                // If a section already failed, this overwrites the recorded exception with the
                // end() failure, so only the later one is reported.
                log.error(ex.getMessage(), ex);
                synchronized (upgradeContext.getUpgradeStatus()) {
                    upgradeContext.getUpgradeStatus().setFailed(true);
                    upgradeContext.getUpgradeStatus().setException(ex);
                }
            }

            if (dataSource != null) {
                dataSource.close();
            }

            // Set last, after any failure fields, so a reader that sees finished as true under the
            // lock also sees the final failed and exception values.
            synchronized (upgradeContext.getUpgradeStatus()) {
                upgradeContext.getUpgradeStatus().setFinished(true);
            }
        }
    }
}
