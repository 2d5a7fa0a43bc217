/*
 * Joins the activity's configured server address with the ping path into a URL inside doSubmit.
 */
package com.galriria.rmi;

import android.app.Activity;

import com.galriria.helper.GlobalVariable;

public class GetPingInfo {
	private Activity context;
	private String pingUrl = "/MobileInterface/Ping";

	public GetPingInfo(Activity context) {
		this.context = context;
	}

	public void doSubmit() {
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(pingUrl);
	}
}
