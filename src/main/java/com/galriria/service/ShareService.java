/*
 * Builds share-page URLs for five share targets, chosen by the int constants. Each case fills an
 * ordered parameter map with the caller's url, picture, title, content or reason plus fixed
 * settings. map2string then turns the map into a query string appended to that target's base
 * address. An unknown target yields an empty string.
 */
package com.galriria.service;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareService {
	public static final int SINA = 1;
	public static final int TENCENT = 2;
	public static final int QZONE = 3;
	public static final int RENREN = 4;
	public static final int KAIXIN = 5;
	
	String TAG = "ShareService";
	
	
	/**
	 * Joins entries in insertion order as key=value, with & between entries but not after the
	 * last, by counting entries against size. Only values are URL-encoded as UTF-8, so a space
	 * becomes +. If encoding throws, for example on a null value, key= is kept with an empty
	 * value. For example, {url=a b, type=3} gives url=a+b&type=3.
	 */
	private String map2string(LinkedHashMap<String,String> map){
		 StringBuffer sb = new StringBuffer();
		 int count=0;
		 for (Map.Entry<String, String> e : map.entrySet()) {
			count++;
		 	sb.append(e.getKey());
		 	sb.append("=");
    		try {
				sb.append(URLEncoder.encode(e.getValue(),"utf-8"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    		if(count!=map.size())
    		sb.append("&");
		}
       String str =sb.toString();
	 return str;
	}
	
	/**
	 * 获得分享地址
	 * @param url:要跳转的地址
	 * @param pic:图片地址
	 * @param title:微分享的title标题
	 * @param content:分享的内容
	 * @param reason:分享的理由
	 * @param share:分享到哪里,有新浪微博（sina），腾讯微博（tencent），腾讯空间（qzone）,开心网（kaixin）,人人网（renren）
	 * */
	public  String getShareURL(String url,String pic,String title,String content ,String reason,int share){
			// LinkedHashMap keeps the put order, which fixes the parameter order in the URL.
			LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
			String result ="";
				switch (share) {
				case SINA:// 新浪微博
					
					param.put("url", url);
					param.put("type", "3");
					param.put("count", "1");
					param.put("appkey", "YOUR_WEIBO_APPKEY");
					// This target gets content under the title key; the title argument is not used
					// here.
					param.put("title", content);
					param.put("pic", pic);
					param.put("ralateUid", "");
					param.put("language", "zh_cn");
					result ="http://service.weibo.com/share/share.php?"+map2string(param);
					break;
				case TENCENT:// 腾讯微博
					param.put("url", url);
					param.put("appkey", "YOUR_TENCENT_APPKEY");
					param.put("site", "");
					param.put("pic", pic);
					param.put("title", content);
					result ="http://v.t.qq.com/share/share.php?"+map2string(param);
					break;
				case QZONE:// qq空间
					param.put("url", url);
					param.put("showcount", "1");
					param.put("desc", reason);
					param.put("title", title);
					param.put("site", "");
					param.put("pics", pic);
					param.put("style", "203");
					param.put("width", "98");
					param.put("height", "22");
					result ="http://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey?"+map2string(param);
					break;
				case RENREN: // 人人网
					param.put("description", content);
					param.put("pic", pic);
					param.put("resourceUrl", url);
					param.put("srcUrl", url);
					param.put("title", title);
					param.put("message", reason);
					result ="http://widget.renren.com/dialog/share?"+map2string(param);
					break;
				case KAIXIN: // 开心网
					param.put("url", url);
					param.put("content", content);
					param.put("pic", pic);
					param.put("starid", "");
					param.put("aid", "");
					param.put("style", "11");
					result ="http://www.kaixin001.com/rest/records.php?"+map2string(param);
					break;
				default:
					break;
				}
				return result;
			}

}
