/*
 * Runs a list of IDataSeed classes against a DataSource one after another, then points the system
 * policy at a control-center branding. Each seed class is instantiated by reflection and given its
 * own new SqlWorkUnit, so a seed that throws is rolled back and logged while the rest still run.
 * The list comes from the constructor or, when none was given, from a static default list whose
 * order is the run order. The branding step after the loop works through data beans rather than
 * the work units, and logs its failures only at debug level.
 */
package com.valvizo.db.seed;

import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.DataSource;
import com.valvizo.db.seed.dataseeds.ClassMemberSeed;
import com.valvizo.db.seed.dataseeds.ClassPolicySeed;
import com.valvizo.db.seed.dataseeds.ClientBrandingSeed;
import com.valvizo.db.seed.dataseeds.ClientSettingsUpdate;
import com.valvizo.db.seed.dataseeds.CloudConnectorSeed;
import com.valvizo.db.seed.dataseeds.CommMessageSeed;
import com.valvizo.db.seed.dataseeds.ControlCenterBrandingSeed;
import com.valvizo.db.seed.dataseeds.ValviZoClassSeed;
import com.valvizo.db.seed.dataseeds.ValviZoUserSeed;
import com.valvizo.db.seed.dataseeds.InitialMobileUserLinkSeed;
import com.valvizo.db.seed.dataseeds.InstructionsSeed;
import com.valvizo.db.seed.dataseeds.ParamSeed;
import com.valvizo.db.seed.dataseeds.PayStationBrandingSeed;
import com.valvizo.db.seed.dataseeds.PriceLineSheetEntrySeed;
import com.valvizo.db.seed.dataseeds.PriceSheetEntrySeed;
import com.valvizo.db.seed.dataseeds.PriceSheetSeed;
import com.valvizo.db.seed.dataseeds.QRuleSeed;
import com.valvizo.db.seed.dataseeds.SecurePrintSheetEntrySeed;
import com.valvizo.db.seed.dataseeds.SystemPolicySeed;
import com.valvizo.db.seed.dataseeds.UpdateHistorySeed;
import com.valvizo.db.seed.dataseeds.ZPayVendorSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.SystemPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Seeder {

    private static final Logger log = LoggerFactory.getLogger( Seeder.class );

    /**
     * Built once when the class loads and shared by every Seeder that was not given its own list.
     * Seeds run in the order added, so a seed that reads rows written by another must stay after
     * it.
     */
    private static final List<Class<? extends IDataSeed>> defaultSeedList = new ArrayList<Class<? extends IDataSeed>>();

    static {
        defaultSeedList.add( ClientBrandingSeed.class );
        defaultSeedList.add( ControlCenterBrandingSeed.class );
        defaultSeedList.add( PayStationBrandingSeed.class );
        defaultSeedList.add( SystemPolicySeed.class );
        defaultSeedList.add( ValviZoUserSeed.class );
        defaultSeedList.add( ValviZoClassSeed.class );
        defaultSeedList.add( ClassPolicySeed.class );
        defaultSeedList.add( ClassMemberSeed.class );
        defaultSeedList.add( QRuleSeed.class );
        defaultSeedList.add( PriceSheetSeed.class );
        defaultSeedList.add( PriceSheetEntrySeed.class );
        defaultSeedList.add( InstructionsSeed.class );
        defaultSeedList.add( UpdateHistorySeed.class );
        defaultSeedList.add( InitialMobileUserLinkSeed.class );
        defaultSeedList.add( PriceLineSheetEntrySeed.class );
        defaultSeedList.add( SecurePrintSheetEntrySeed.class );
        // Cloud printing is checked only at class load. Changing the property later does not add
        // or remove ZPayVendorSeed for the rest of the JVM's life.
        if( SystemProperties.getInstance().isCloudPrinting() ) {
            defaultSeedList.add( ZPayVendorSeed.class );
        }
        defaultSeedList.add( CloudConnectorSeed.class );
        defaultSeedList.add( CommMessageSeed.class );
        defaultSeedList.add( ParamSeed.class );
        defaultSeedList.add( ClientSettingsUpdate.class );
    }

    private DataSource dataSource = null;
    /**
     * Null means "use the default list". runSeeder replaces null with defaultSeedList itself, not
     * a copy.
     */
    private List<Class<? extends IDataSeed>> seedList = null;


    public Seeder( DataSource dataSource ) {
        super();
        this.dataSource = dataSource;
    }

    /**
     * The given list is kept by reference, so a caller that changes it before runSeeder changes
     * what runs.
     */
    public Seeder( DataSource dataSource, List<Class<? extends IDataSeed>> seedList ) {
        super();
        this.dataSource = dataSource;
        this.seedList = seedList;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Returns an unmodifiable snapshot of the list that would run. Callers cannot reorder seeds
     * through it, and later changes to the source list do not show in it.
     */
    public List<Class<? extends IDataSeed>> getSeedList() {
        return Collections.unmodifiableList( new ArrayList<Class<? extends IDataSeed>>( seedList != null ? seedList : defaultSeedList ) );
    }

    public void runSeeder() {
        log.debug( "Checking seed data" );

        if( seedList == null ) {
            seedList = defaultSeedList;
        }

        for( Class<? extends IDataSeed> seedClass : seedList ) {
            // A fresh work unit per seed means a failure in one seed does not undo the work
            // already ended for earlier seeds.
            SqlWorkUnit sqlWorkUnit = SqlWorkUnit.requiresNew( dataSource );
            sqlWorkUnit.beginUnchecked();
            try {
                // newInstance needs an accessible no-argument constructor. If construction fails,
                // that lands in the same catch as a seed that throws.
                IDataSeed dataSeed = seedClass.newInstance();
                dataSeed.runSeed( sqlWorkUnit );
            }
            catch( Exception ex ) {
                // This only marks the unit for rollback. The end call below runs for success and
                // failure alike and carries it out.
                sqlWorkUnit.rollbackOnEnd();
                log.error( "Unable to run data seed: " + seedClass, ex );
            }
            try {
                // A failure while ending is logged as a warning and the loop moves on to the next
                // seed.
                sqlWorkUnit.end();
            }
            catch( DataAccessException ex ) {
                log.warn( "SQL error ending data seed transaction: " + ex.getMessage(), ex );
            }
        }

        // Runs once after every seed has been tried, whether or not any of them failed.
        updateControlCenterBranding();

        log.info( "Seed data check complete" );
    }

    /**
     * Looks up pay-station branding 13, then sets its key on every pay station and persists each
     * one. A null branding, a null list or an empty list persists nothing. Any exception stops the
     * remaining updates and is logged only at debug level, without the stack trace.
     */
    private void updatePayStationBranding() {
        //ensure that we can find the ReleaseStation Branding
        try {
            PayStationBrandingDataBean payStationBrandingDataBean = new PayStationBrandingDataBean();
            PayStationBranding psb = payStationBrandingDataBean.getPayStationBranding( 13 );

            if( psb != null ) {
                //now get all the payStations
                PayStationDataBean payStationDataBean = new PayStationDataBean();
                List <PayStation> payStationList = payStationDataBean.getAllPayStations();
                if( payStationList != null && payStationList.size() > 0 ) {
                    for( PayStation payStation : payStationList ) {
                        payStation.setPayStationBrandingKey( psb.getKey() );
                        payStationDataBean.persist( payStation );
                    }
                }
            }
        }
        catch( Exception ex ) {
            if( log.isDebugEnabled() ) {
                log.debug( "Exception when trying to update the ReleaseStation branding to ValviZo" );
            }
        }
    }

    /**
     * Looks up control-center branding 6 and, if it exists, stores its key on the system policy.
     * If getSystemPolicy returns null, the setter call throws inside the try and ends here like
     * any other failure.
     */
    private void updateControlCenterBranding() {
        //ensure that we can find the Control Center branding marked 6.
        try {
            ControlCenterBrandingDataBean ccbdb = new ControlCenterBrandingDataBean();
            ControlCenterBranding ccb = ccbdb.getControlCenterBranding( 6 );
            if( ccb != null ) {
                SystemPolicyDataBean systemPolicyDataBean = new SystemPolicyDataBean();
                SystemPolicy systemPolicy = systemPolicyDataBean.getSystemPolicy();
                systemPolicy.setControlCenterBrandingKey( ccb.getKey() );
                systemPolicyDataBean.persist( systemPolicy );
            }
        }
        catch( Exception ex ) {
            // Only a debug message is written and the exception is not passed to the logger, so
            // with debug off a failure leaves no trace.
            if( log.isDebugEnabled() ) {
                log.debug( "Exception when trying to update the Control Center branding to ValviZo" );
            }
        }

    }

    /**
     * Looks up client branding 5 and sets its key on every ClientSettings row, persisting each
     * one. A null branding, a null list or an empty list changes nothing, and an exception
     * part-way leaves the earlier rows already persisted.
     */
    private void updateWebClientBranding() {
        //ensure that we can find the Web Client Branding marked 5.
        try {
            ClientBrandingDataBean clientBrandingDataBean = new ClientBrandingDataBean();
            ClientBranding clientBranding = clientBrandingDataBean.getClientBranding( 5 );

            if( clientBranding != null ) {
                //now get all the client settings
                ClientSettingsDataBean clientSettingsDataBean = new ClientSettingsDataBean();
                List <ClientSettings> clientSettingsList = clientSettingsDataBean.getAllClientSettings();
                if( clientSettingsList != null && clientSettingsList.size() > 0 ) {
                    for( ClientSettings clientSettings : clientSettingsList ) {
                        clientSettings.setClientBrandingKey( clientBranding.getKey() );
                        clientSettingsDataBean.persist( clientSettings );
                    }
                }
            }
        }
        catch( Exception ex ) {
            if( log.isDebugEnabled() ) {
                log.debug( "Exception when trying to update the Web Client branding to ValviZo" );
            }
        }
    }

}
