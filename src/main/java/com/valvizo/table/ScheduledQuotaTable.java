/*
 * Describes the ScheduledQuota table as static descriptors: one table descriptor, its current
 * columns, four deprecated columns, three indexes and one relation to the purse table. Each
 * descriptor is bound to Table when it is constructed. The static block then fills the key, the
 * two indexes and the relation with their columns and attaches them to Table. Java runs these
 * static initializers in textual order on first use of the class, so every descriptor exists
 * before the block links them.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class ScheduledQuotaTable extends DatabaseTable
{
    /**
     * Declared first because every field, index and relation below passes it to its constructor;
     * moving a descriptor above it would be an illegal forward reference.
     */
    public static final TableDescriptor Table = new TableDescriptor("ScheduledQuota", "Scheduled quota adjustments to user purses");
    
    public static final FieldDescriptor ScheduleKey = new FieldDescriptor(Table, "ScheduleKey", SqlDataType.getIntegerType(), true, "The key for the schedule");
    public static final FieldDescriptor ScheduleID = new FieldDescriptor(Table, "ScheduleID", SqlDataType.getVarcharType(65), true, "The id for the schedule");
    public static final FieldDescriptor PurseKey  = new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), true, "The key for the purse affected by the schedule");
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "The indicator if the schedule is active or not");
    public static final FieldDescriptor ApplyToNewUser = new FieldDescriptor(Table, "ApplyToNewUser", SqlDataType.getBooleanType(), true, "The indicator if the schedule should apply to a newly-added user");
    /**
     * A numeric type with a scale, rather than an integer, lets quota adjustments carry fractional
     * amounts.
     */
    public static final FieldDescriptor QuotaAmt = new FieldDescriptor(Table, "QuotaAmt", SqlDataType.getNumericType(19, 4), true, "The quota amount by which to adjust the purse");
    public static final FieldDescriptor Accrue = new FieldDescriptor(Table, "Accrue", SqlDataType.getBooleanType(), true, "The indicator if the quota is reset or adjusted");
    /**
     * Of the two date bounds, only EffectiveDate is constructed with true as its fourth argument;
     * ExpirationDate, like the repeat columns below, passes false.
     */
    public static final FieldDescriptor EffectiveDate = new FieldDescriptor(Table, "EffectiveDate", SqlDataType.getDateType(true), true, "The date from which the schedule will apply");
    public static final FieldDescriptor ExpirationDate = new FieldDescriptor(Table, "ExpirationDate", SqlDataType.getDateType(true), false, "The date to which the schedule will apply");
    /**
     * Per the descriptions, RepeatOption governs which of the following frequency and day columns
     * apply, and each of those is constructed with false where RepeatOption passes true.
     */
    public static final FieldDescriptor RepeatOption = new FieldDescriptor(Table, "RepeatOption", SqlDataType.getVarcharType(20), true, "The repeat setting for the scheduled quota to be applied");
    public static final FieldDescriptor DailyFreq = new FieldDescriptor(Table, "DailyFreq", SqlDataType.getIntegerType(), false, "The frequency of the daily repeat option");
    public static final FieldDescriptor WeeklyFreq = new FieldDescriptor(Table, "WeeklyFreq", SqlDataType.getIntegerType(), false, "The frequency of the weekly repeat option");
    public static final FieldDescriptor WeeklyDays = new FieldDescriptor(Table, "WeeklyDays", SqlDataType.getVarcharType(7), false, "The days of the week for the weekly repeat option");
    public static final FieldDescriptor MonthlyFreq = new FieldDescriptor(Table, "MonthlyFreq", SqlDataType.getIntegerType(), false, "The frequency of the monthly repeat option");
    public static final FieldDescriptor MonthlyDays = new FieldDescriptor(Table, "MonthlyDays", SqlDataType.getVarcharType(31), false, "The days of the month for the monthly repeat option");
    public static final FieldDescriptor SpecificDates = new FieldDescriptor(Table, "SpecificDates", SqlDataType.getVarcharType(130), false, "The days of the month for the monthly repeat option");
    public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), true, "The timestamp for when the schedule was last updated");
    public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(Table, "UpdateByUserID", SqlDataType.getVarcharType(65), true, "The id of the account responsible for the update");

    //Deprecated Columns
    public static final DeprecatedFieldDescriptor AccrueReset = new DeprecatedFieldDescriptor(Table, "AccrueReset", SqlDataType.getBooleanType(), true, "The indicator if the quota is reset or adjusted");
    /**
     * The deprecated columns are still bound to Table like the live ones. AccrueReset carries the
     * same description as Accrue, and the static block adds none of them to any index or relation.
     */
    public static final DeprecatedFieldDescriptor Days = new DeprecatedFieldDescriptor(Table, "Days", SqlDataType.getVarcharType(20), true, "The days of the month on which to apply the schedule");
    public static final DeprecatedFieldDescriptor Months = new DeprecatedFieldDescriptor(Table, "Months", SqlDataType.getVarcharType(20), true, "The months of the year on which to apply the schedule");
    public static final DeprecatedFieldDescriptor DayOfWeek = new DeprecatedFieldDescriptor(Table, "DayOfWeek", SqlDataType.getVarcharType(7), false, "The days of the week on which to apply the schedule");

    /**
     * Index descriptors start empty and get their columns only in the static block, which runs
     * after all of these initializers.
     */
    public static final IndexDescriptor PK_SCHEDULEDQUOTA = new IndexDescriptor(Table, "PK_SCHEDULEDQUOTA");
    public static final IndexDescriptor AK_SCHEDULEDQUOTA = new IndexDescriptor(Table, "AK_SCHEDULEDQUOTA");
    public static final IndexDescriptor IX_SCHEDULEDQUOTA_PURSE = new IndexDescriptor(Table, "IX_SCHEDULEDQUOTA_PURSE");
    /**
     * Reading PurseTable.Table makes Java initialize PurseTable first if needed, so the referenced
     * table exists when this relation is built.
     */
    public static final RelationDescriptor FK_SCHEDULEDQUOTA_PURSE = new RelationDescriptor(Table, "FK_SCHEDULEDQUOTA_PURSE", PurseTable.Table);

    static
    {
        // The key gets ScheduleKey before it is set on Table, so the table receives a key that
        // already names its column.
        PK_SCHEDULEDQUOTA.addField(ScheduleKey);
        Table.setPrimaryKey(PK_SCHEDULEDQUOTA);
        
        // Only this index is marked unique; the purse index below is not, so many schedules may
        // share a PurseKey.
        AK_SCHEDULEDQUOTA.addField(ScheduleID);
        AK_SCHEDULEDQUOTA.setUnique(true);
        Table.addIndex(AK_SCHEDULEDQUOTA);
        
        IX_SCHEDULEDQUOTA_PURSE.addField(PurseKey);
        Table.addIndex(IX_SCHEDULEDQUOTA_PURSE);

        // The referenced purse column is passed first and the local column second.
        FK_SCHEDULEDQUOTA_PURSE.addRelation(PurseTable.PurseKey, PurseKey);
        Table.addRelation(FK_SCHEDULEDQUOTA_PURSE);
    }
}
