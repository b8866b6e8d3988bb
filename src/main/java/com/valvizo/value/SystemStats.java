/*
 * Represents one monitoring sample, identified by a measure id and a sample time and carrying a
 * count and a money amount. getKeys gives those two identifying fields as the composite key for
 * the CompositeKeyDataTransferObject base. Each setter passes the old and new value to setModified
 * before assigning.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A statistic sample for system monitoring, keyed by measure id and sample time.
 */
public class SystemStats extends CompositeKeyDataTransferObject
{
	
	private static final long serialVersionUID = -511121661784535716L;

	private int                    measureId;
	private Timestamp              sampleTime;
	private int                    sampleCount;
	private Price                  sampleMoney;
	
	@Override
	public List<Object> getKeys() {
		// Builds a new list on each call, ordered measureId then sampleTime; measureId is boxed to
		// Integer, and a null sampleTime is added as null.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(measureId);
		keyList.add(sampleTime);
		return keyList;
	}
	
	public int getMeasureId()
	{
		return this.measureId;
	}
	
	public void setMeasureId(int measureId)
	{
		setModified(this.measureId, measureId);
		
		this.measureId = measureId;
	}
	
	public Timestamp getSampleTime()
	{
		return this.sampleTime;
	}
	
	public void setSampleTime(Timestamp sampleTime)
	{
		setModified(this.sampleTime, sampleTime);
		
		this.sampleTime = sampleTime;
	}
	
	public int getSampleCount()
	{
		return this.sampleCount;
	}
	
	public void setSampleCount(int sampleCount)
	{
		setModified(this.sampleCount, sampleCount);
		
		this.sampleCount = sampleCount;
	}	
	
	public Price getSampleMoney()
	{
		// Returns the stored Price instance as is; sampleMoney starts null.
		return this.sampleMoney;
	}
	
	public void setSampleMoney(Price sampleMoney)
	{
		setModified(this.sampleMoney, sampleMoney);
		
		this.sampleMoney = sampleMoney;
	}		
}
