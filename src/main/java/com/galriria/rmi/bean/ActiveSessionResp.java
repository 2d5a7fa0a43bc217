/*
 * Groups the reply to a session activation: a Result with a code and timing values, a Config of
 * settings, and a list of action strings.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class ActiveSessionResp {

	public Result iResult = new Result();
	public Config iConfig = new Config();

	public List <String> iAction = new ArrayList <String>();

	/**
	 * Boolean fields start null, so a setting the reply omits stays distinct from false.
	 */
	public class Config {

		public String iServerUrl = null;
		public String iServicePhone = null;

		public Boolean iUninstallable = null;

		public Boolean iSetStartupAutorun = null;
		public Boolean iForceStartupAutorun = null;

		public Boolean iSetCallerNumber = null;
		public Boolean iSetCallerDisplay = null;

		public String iPreferentialInfo = null;

		public String iUserRecommend = null;
		
		/**
		 * 是否启用签到
		 */
		public Boolean iEnableSignIn = null;
	}

	public class Result {

		public int iCode = -1;

		public int iNext = 3600;

		public int iUseLongConn = 0;

		public boolean iUninstallable = true;

	}

}
