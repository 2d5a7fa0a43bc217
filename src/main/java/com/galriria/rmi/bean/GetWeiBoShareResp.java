/*
 * Holds share content, an image URL and a link, with the code set to -1 by the constructor.
 */
package com.galriria.rmi.bean;

public class GetWeiBoShareResp {
	public int iCode;
	public String iContent;
	public String iImgURL;
	public String iURL;
	
	public GetWeiBoShareResp() {
		iCode = -1;
	}
}
