/*
 * Contract for scheduled jobs: a description and a task that may throw.
 */
package com.valvizo.scheduleprocess;

public interface IScheduleJob
{
    String getDescription();

    void performTask() throws Exception;
}
