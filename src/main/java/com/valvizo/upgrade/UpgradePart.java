/*
 * Pairs one upgrade part type with its total item count and a running processed count, and turns
 * the two into a whole-number progress percentage.
 */
package com.valvizo.upgrade;

public class UpgradePart
{
  private UpgradePartType partType;
  private int partCount;
  private int processedCount;
  
  public UpgradePart(UpgradePartType partType, int partCount)
  {
    this.partType = partType;
    this.partCount = partCount;
  }
  
  public UpgradePartType getPartType()
  {
    return partType;
  }
  
  public int getPartCount()
  {
    return partCount;
  }
  
  public int getProcessedCount()
  {
    return processedCount;
  }
  
  public void setProcessedCount(int processedCount)
  {
    this.processedCount = processedCount;
  }
  
  /**
   * An empty part counts as fully processed.
   */
  public int getProgressPercentage()
  {
    if(partCount == 0)
    {
      return 100;
    }
    else
    {
      // Integer division truncates, so 2 of 3 processed gives 200 / 3 = 66, not 67.
      return (processedCount * 100) / partCount;
    }
  }
  
  public void processedPart()
  {
    // Adds one per call without checking partCount.
    processedCount++;
  }
}
