/*
 * Loads one page of the game hall from the server. doSubmit sends the page number with the base
 * JSON fields and hands the reply stream to parserXML. parserXML returns 0 on success, the
 * server's code when it is not 0, or -1 on error. Each parse empties tempApps and refills it with
 * one item per info element, whose app state is worked out against the service's download list.
 * scrolldetail elements become ad beans appended to adList. Callers read the lists through the
 * getters after doSubmit.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.app.wall.AdBean;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.HttpUtils;
import com.galriria.gamehall.GameHallItemBean;
import com.galriria.helper.GlobalVariable;
import com.galriria.service.SaveCallService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGameHomeInfo {
	private Context context;
	private final String GAME_HOME_URL = "/MobileInterface/GetGameHomeInfo";
	private List<GameHallItemBean> installedApps = new ArrayList<GameHallItemBean>();
	private List<GameHallItemBean> noIntallApps = new ArrayList<GameHallItemBean>();
	private List<GameHallItemBean> tempApps = new ArrayList<GameHallItemBean>();
	/**
	 * parserXML does not clear this list, so ads from successive pages accumulate in it.
	 */
	private List<AdBean> adList = new ArrayList<AdBean>();
	private StringBuffer url = new StringBuffer();

	public GetGameHomeInfo(Context context) {
		super();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append(GAME_HOME_URL);
	}

	public List<GameHallItemBean> getInstalledApps() {
		return installedApps;
	}

	public List<GameHallItemBean> getNoIntallApps() {
		return noIntallApps;
	}

	public List<GameHallItemBean> getTempApps() {
		return tempApps;
	}

	public List<AdBean> getAdList() {
		return adList;
	}

	/**
	 * Returns a new list with installed apps before not-installed ones; adding to or removing from
	 * it leaves the instance lists unchanged.
	 */
	public List<GameHallItemBean> getAllListByOrder() {
		List<GameHallItemBean> mlist = new ArrayList<GameHallItemBean>();
		mlist.addAll(installedApps);
		mlist.addAll(noIntallApps);
		return mlist;
	}

	/**
	 * Equals the number of info elements in the last parsed page, for example 0 when that page had
	 * none, because tempApps is emptied at the start of each parse.
	 */
	public int theNextPageDataSize() {
		return tempApps.size();
	}

	public boolean doSubmit(int page) {
		boolean flag = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			// The page number travels as a string, so page 2 is sent as "2".
			jsonObject.put("page", page + "");
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			int result = parserXML(is);
			// Only a 0 from parserXML counts as success; a server code such as 3, or a parse error
			// giving -1, both give false.
			if (result == 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 解析服务器返回的xml，成功返回0，服务器返回非0的code时返回该code，出错返回-1
	private int parserXML(InputStream is) {
		/*
		 * "scrolldetail" 子节点数据 img 图片 url 广告图点击后跳转 url appID
		 * "info" 子节点数据 appID 应用的ID packageName 应用的包名 title 应用的名称 version 应用的版本
		 * downUrl 应用的下载地址 introduction 应用的介绍 icon 应用的图标 size 应用的大小
		 */
		tempApps.clear();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParse = factory.newPullParser();
			xmlPullParse.setInput(is, "utf-8");
			int eventCode = xmlPullParse.getEventType();
			AdBean adBean = null;
			GameHallItemBean bean = null;
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:// 开始元素事件
					if (xmlPullParse.getName().equalsIgnoreCase("result")) {
						String code = null;
						int count = xmlPullParse.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if (attName.equals("code")) {
								code = xmlPullParse.getAttributeValue(i);
								// A non-zero code ends the parse at once, before any later
								// elements are read, so tempApps stays empty when the result
								// element comes first. A non-numeric code throws, and the last
								// catch turns it into -1.
								if (!code.equalsIgnoreCase("0")) {
									return Integer.valueOf(code);
								}
							}
						}
					} else if ("scrolldetail".equalsIgnoreCase(xmlPullParse.getName())) {
						int count = xmlPullParse.getAttributeCount();
						// An ad bean is only made when the element has attributes; with none,
						// adBean stays null and the END_TAG branch skips it.
						if (count != 0) {
							adBean = new AdBean();
						}
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if ("appID".equalsIgnoreCase(attName)) {
								String appID = xmlPullParse.getAttributeValue(i);
								adBean.setAppID(appID);
							} else if ("img".equalsIgnoreCase(attName)) {
								String img = xmlPullParse.getAttributeValue(i);
								adBean.setImg(img);
							} else if ("url".equalsIgnoreCase(attName)) {
								String url = xmlPullParse.getAttributeValue(i);
								adBean.setUrl(url);
							}
						}

					} else if ("info".equalsIgnoreCase(xmlPullParse.getName())) {
						int count = xmlPullParse.getAttributeCount();
						bean = new GameHallItemBean();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if ("appID".equalsIgnoreCase(attName)) {
								String appID = xmlPullParse.getAttributeValue(i);
								// A non-numeric appID throws NumberFormatException, which the
								// final catch turns into -1 for the whole page.
								bean.setAppID(Integer.valueOf(appID));
							} else if ("packageName".equalsIgnoreCase(attName)) {
								String packageName = xmlPullParse.getAttributeValue(i);
								bean.setPackageName(packageName);
							} else if ("title".equalsIgnoreCase(attName)) {
								String title = xmlPullParse.getAttributeValue(i);
								bean.setTitle(title);
							} else if ("version".equalsIgnoreCase(attName)) {
								String version = xmlPullParse.getAttributeValue(i);
								bean.setVersion(version);
							} else if ("downUrl".equalsIgnoreCase(attName)) {
								String downUrl = xmlPullParse.getAttributeValue(i);
								bean.setDownUrl(downUrl);
							} else if ("introduction".equalsIgnoreCase(attName)) {
								String introduction = xmlPullParse.getAttributeValue(i);
								bean.setIntroduction(introduction);
							} else if ("icon".equalsIgnoreCase(attName)) {
								String icon = xmlPullParse.getAttributeValue(i);
								bean.setIcon(icon);
							}

							else if ("size".equalsIgnoreCase(attName)) {
								String size = xmlPullParse.getAttributeValue(i);
								bean.setSize(size);
							}
						}
						// The state is computed only after all attributes are read, because it
						// depends on the package name, appID and download URL together.
						bean.setAppState(DownloadFileTools.checkAppState(SaveCallService.downloadList, bean.getPackageName(), bean.getAppID(), bean.getDownUrl(), context));
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件
					// Beans are added on the closing tag, so an ad or item counts only once its
					// element has ended.
					if ("scrolldetail".equalsIgnoreCase(xmlPullParse.getName())) {
						if (adBean != null) {
							adList.add(adBean);
							adBean = null;
						}
					} else if ("info".equalsIgnoreCase(xmlPullParse.getName())) {
						// 先让所有的放到临时队列去
						tempApps.add(bean);
					}
					break;
				}
				eventCode = xmlPullParse.next();
			}
			// Reached when the document ends without an early return, including when no result
			// element was present.
			return 0;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			// Catches the remaining runtime failures, such as the NumberFormatException from a bad
			// appID or code, so the caller gets -1 instead of an exception.
			return -1;
		}
	}

}
