/*
 * Holds an order's name with its target and achieved sales, and derives their ratio.
 */
package com.galsanex.xpj.service;

public class Order {
	private String mName;
	private long   mTargetSales;
	private long   mAchieveSales;
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public long getTargetSales() {
		return mTargetSales;
	}
	
	public void setTargetSales(long target) {
		this.mTargetSales = target;
	}
	
	public long getAchieveSales() {
		return mAchieveSales;
	}
	
	public void setAchieveSales(long achive) {
		this.mAchieveSales = achive;
	}
	
	public double getAchieveRate() {
		// Divides as doubles: 30 achieved against a target of 40 gives 0.75. A zero target yields
		// Infinity, or NaN when both are zero.
		return (double) mAchieveSales / (double)mTargetSales;
	}
}
