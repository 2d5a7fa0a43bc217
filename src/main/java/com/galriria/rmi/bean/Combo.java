/*
 * Describes one purchasable package with its display text, disabled flag, amount, residual text,
 * unit and the pay channels it accepts.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class Combo {
	public String iItem;
	public String iIcon;
	public String iTitle;
	public String iDesc;
	public int iDisabled;
	public int iAmount;
	public String iResidual;
	public int iUnit;
	public List<PayChannel> payChannels = new ArrayList<PayChannel>();
	
	/**
	 * The summary labels itself Package and leaves out payChannels.
	 */
	@Override
	public String toString() {
		return "Package [iItem=" + iItem + ", iIcon=" + iIcon + ", iTitle=" + iTitle + ", iDesc=" + iDesc + ", iDisabled=" + iDisabled + ", iAmount=" + iAmount + ", iResidual=" + iResidual + ", iUnit=" + iUnit + "]";
	}
	
}
