/*
 * Holds the reply to a call setup request: a code starting at -1, answer, caller and member flags
 * defaulting to false, the tariff as a string, a prompt, and a cost unit.
 */
package com.galriria.rmi.bean;

public class PredirectCallResp {

	public int iCode = -1;
	public boolean iAutoAnswer = false;
	public String iInternalNumber = "";
	public boolean iShowCaller = false;
	public String iCallTariff;
	public boolean iMember = false;
	public String iPrompt = "";
	public int iCostUnit;

	@Override
	public String toString() {
		return "PredirectCallResp [iCode=" + iCode + ", iAutoAnswer=" + iAutoAnswer + ", iInternalNumber=" + iInternalNumber + ", iShowCaller=" + iShowCaller + ", iCallTariff=" + iCallTariff + ", iMember=" + iMember + ", iPrompt=" + iPrompt + ", iCostUnit=" + iCostUnit + "]";
	}
}
