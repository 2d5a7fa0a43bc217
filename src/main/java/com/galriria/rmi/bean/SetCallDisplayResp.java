/*
 * Holds a package list and a result code starting at -1.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class SetCallDisplayResp {

	public List<Combo> combos = new ArrayList<Combo>();
	public int iCode = -1;
}
