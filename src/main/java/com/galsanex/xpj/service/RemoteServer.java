/*
 * Keeps one process-wide RemoteServer that records whether the backend is in normal or upgrade
 * state, starting as NORMAL.
 */
package com.galsanex.xpj.service;

public class RemoteServer {
	
	public enum SystemStatus{
		NORMAL,		//正常状态
		UPGRADE		//升级状态
	}

	private static RemoteServer instance = null;
	private SystemStatus mStatus = SystemStatus.NORMAL;

	/* 获取单例 */
	public static RemoteServer getInstance(){
		if(instance == null){
			// Creation is guarded by the Account.class lock, which XPJActivityManager's singleton
			// also uses.
			synchronized (Account.class) {
				if(instance == null){
					instance = new RemoteServer();
				}
			}
		}
		return instance;
	}
	
	private RemoteServer(){
	}
	
	public SystemStatus getSystemStatus(){
		return mStatus;
	}
	
	public void setSystemStatus(SystemStatus status){
		this.mStatus = status;
	}
	
}
