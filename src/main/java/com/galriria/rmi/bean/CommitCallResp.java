/*
 * Holds the reply to a committed call: a Result with call details, and a list of adverts that each
 * carry a URL and text.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class CommitCallResp {

	public Result iResult = new Result();
	public List <Advert> iAdvert = new ArrayList <Advert>();

	/**
	 * This is an inner class, so it needs an outer instance.
	 */
	public class Result {
		public int iCode = -1;
		public Boolean iShowCaller;
		public String iSuffix;
		public String iCallerNum;
		public double iCallTariff;
		public int iCostUnit;
		public Boolean iIsMember;
		public boolean iAutoAnswer = false;
	}

	public static class Advert {
		public String iUrl;
		public String iText;
	}
}
