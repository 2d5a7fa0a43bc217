/*
 * Monthly sign view response: a result code (default -1) and a list of per-day entries that starts
 * out empty; each entry's toString joins day and iSign with a ‖ separator.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class ViewMonthSignResp {

	public int iCode =-1;
	public List<Info> iInfos = new ArrayList<Info>();

	public static class Info {
		
		public String day;
		public String iSign;

		@Override
		public String toString() {
			return day+ "‖" + iSign;
		}
	}

}
