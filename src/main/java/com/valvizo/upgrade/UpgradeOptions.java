package com.valvizo.upgrade;

/**
 * Options that control certain things in the upgrade process.
 */
public class UpgradeOptions
{
  /** The Purse to use for Allowances */
  private int  allowancePurse;
  
  /** Controls if zero balance memberships are eliminated. */
  private boolean eliminateMembershipWhenAllZeroBalance;
  
  /** Controls if empty classes (no membership) are eliminated */
  private boolean removeEmptyClasses;
  
  /** Controls if disabled print queues are upgraded */
  private boolean upgradeDisabledPrintQueues;
  
  /** number of months of dequeued jobs */
  private int dequeuedJobMonths;
  
  /**
   * Creates a new instance of the UpgradeOptions.
   */
  public UpgradeOptions()
  {
    // allowancePurse and dequeuedJobMonths are left at 0 until set; with 0 months the dequeued job
    // cutoff is midnight today.
    eliminateMembershipWhenAllZeroBalance = false;
    removeEmptyClasses = false;
    upgradeDisabledPrintQueues = false;
  }
  
  /** The Purse to use for Allowances */
  public int getAllowancePurse()
  {
    return allowancePurse;
  }
  
  /** The Purse to use for Allowances */
  public void setAllowancePurse(int allowancePurse)
  {
    this.allowancePurse = allowancePurse;
  }

  /** Controls if zero balance memberships are eliminated. */
  public boolean isEliminateMembershipWhenAllZeroBalance()
  {
    return eliminateMembershipWhenAllZeroBalance;
  }
  
  /** Controls if zero balance memberships are eliminated. */
  public void setEliminateMembershipWhenAllZeroBalance(
      boolean eliminateMembershipWhenAllZeroBalance)
  {
    this.eliminateMembershipWhenAllZeroBalance = 
        eliminateMembershipWhenAllZeroBalance;
  }
  
  /** Controls if empty classes (no membership) are eliminated */
  public boolean isRemoveEmptyClasses()
  {
    return removeEmptyClasses;
  }

  /** Controls if empty classes (no membership) are eliminated */
  public void setRemoveEmptyClasses(boolean removeEmptyClasses)
  {
    this.removeEmptyClasses = removeEmptyClasses;
  }

  /**
   * False means only print queues with an Active status are counted for the upgrade.
   */
  public boolean isUpgradeDisabledPrintQueues()
  {
    return upgradeDisabledPrintQueues;
  }

  public void setUpgradeDisabledPrintQueues(boolean upgradeDisabledPrintQueues)
  {
    this.upgradeDisabledPrintQueues = upgradeDisabledPrintQueues;
  }
  
  /**
   * Read as a count of months back from today for the dequeued job cutoff.
   */
  public int getDequeuedJobMonths()
  {
    return dequeuedJobMonths;
  }
  
  public void setDequeuedJobMonths(int dequeuedJobMonths)
  {
    this.dequeuedJobMonths = dequeuedJobMonths;
  }
}
