package com.galriria.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhoneLoc {

	public static String rootPath = Environment.getExternalStorageDirectory() + "/ZLTPlat/telloc/"; // 文件存放位置
	public static String FixPhonePath = rootPath + "fixphone.txt";// 存放固话归属地位置
	public static String CachePath = rootPath + "cache.txt"; // 缓存位置，每次查不同记录后，将查到的记录缓存，以后查询不同记录先缓存查询是否有该记录

	/**
	 * 设置电话归属地路径
	 * @param context 上下文
	 * @param path 保存路径
	 * @return
	 */
	public static boolean initPhoneLoc(Context context, String path) {
		// The zip unpacks beside itself, so "x/telloc.zip" gives the folder "x/telloc". If it
		// exists, nothing is copied.
		String folderpath=path.replace(".zip", "");
		File file = new File(folderpath);
		if (!file.exists()) {
			if (PhoneLoc.moveZipFromAssets(context,path)) {
				try {
					ZipUtils.decompress(path);
				} catch (Exception e) {
					// Returns false only when the asset copy fails; a decompress exception still
					// returns true.
					return true;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	/**
	 * 从assets拷贝文件到sdcard
	 * @param context 上下文
	 * @param path 保存路径
	 * @return
	 */
	public static boolean moveZipFromAssets(Context context,String path) {
		boolean bRet = false;
		try {
			String fileName="telloc.zip";
			// Copies assets/telloc.zip to path and overwrites any file already there.
			InputStream is = context.getAssets().open(fileName);
			File file = new File(path);

			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;

			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}

			fos.close();
			is.close();
			bRet = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;

	}
	
	/**
	 * An area code such as "021" is returned as is. A mobile prefix is looked up. Any exception
	 * gives "".
	 */
	public static String getLoc(String lastPrefixPhoneNum) {
		String str = "";
		try {
			str = parse2PhonePreix(lastPrefixPhoneNum);
			if(str==null||str.length()<=0){
				str = "";
			}
			else{
				if(!str.startsWith("0")){
					str = searchLoc(str);
				}
			}
		} catch (Exception e) {
			str="";
		}
		return str;
	}

	/**
	 * 获取电话归属地名
	 * @param lastPrefixPhoneNum 电话号码
	 * @return 归属地
	 */
	public static String getLocName(String lastPrefixPhoneNum) {
		String str = "";
		try {
			String typeString = "";
			String loc = getLoc(lastPrefixPhoneNum);
			// 取出掉开头0.
			if(loc.startsWith("0")){
				loc = loc.substring(1);
			}
			if(loc!=null && loc.length()!=0){
				typeString = searchLocFromFile(FixPhonePath, loc);
			}
			if (typeString != null) {
				// 号码若分 归属地，类型（移动，联通等)
				String[] strs = typeString.split(",");
				if (strs.length == 2) {
					if(strs[0].equals(strs[1])){
						str = strs[0];
					}else{
						str = typeString.replace(',', '-');
					}
				}
			}
		} catch (Exception e) {}
		return str;
	}

	/**
	 * 根据号码前几位电话号码获取位置
	 * @param phonePreix
	 * @return
	 */
	private static String searchLoc(String phonePreix) {
		String loc = "";
		// 首选从缓存中查找是否有该记录
		String filename = CachePath;
		loc = searchLocFromFile(filename, phonePreix);

		// 若缓存中没有从资源文件中查
		if (loc == null || loc.length() == 0) {
			// Example: "1381234" reads rootPath + "138.txt".
			filename = rootPath + phonePreix.substring(0, 3) + ".txt"; // 手机的资源文件是每个记录作为一个文件存的
			loc = searchLocFromFile(filename, phonePreix);
			// Empty results are not cached (see w2cache).
			w2cache(phonePreix,loc);
		}
		// Gives mobile results the same leading "0" as area codes.
		if(!loc.startsWith("0")){
			loc = "0"+loc;
		}
		return loc;
	}

	/**
	 * 从特定文件查询特定号码的归属地，号码长度可以不一样
	 * 
	 * @param filename
	 *            要查询的文件名
	 * @param phonePreix
	 *            电话号码
	 * @return 电话号码对应的归属地
	 */
	private static String searchLocFromFile(String filename, String phonePreix) {
		File file = new File(filename);
		StringBuilder sb = new StringBuilder();
		String ret = "";
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] data = new byte[1024];
				int count;
				// 将文件读到一个StringBuilder里,并查找
				count = in.read(data);
				// Each 1024-byte chunk is searched together with the tail of the previous one. When
				// there is no match, only that tail is kept.
				while (count != -1) {
					sb.append(new String(data, 0, count, "GB2312"));
					int pos = sb.indexOf(phonePreix);
					// 没找到，继续读入文件
					if (pos == -1) {
						count = in.read(data);
						sb.delete(0, Math.max(0, sb.length() - phonePreix.length() + 1));
						continue;
					}

					// 找到的情况
					// 找到后pos的位置，到文件尾，字符不够10个了,继续读入，再读文件
					if (pos + 10 < sb.length()) {
						ret = getRightString(sb, phonePreix);
						break;
					} else {
						byte[] extra = new byte[100];
						int extraCount = in.read(extra);
						// 若读到底，则appen进去，一起处理
						if (extraCount != -1) {
							sb.delete(0, pos);
							sb.append(new String(extra, 0, extraCount, "GB2312"));
							ret = getRightString(sb, phonePreix);
						} else {
							ret = getRightString(sb, phonePreix);
						}
						break;
					}
				}
				in.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 从指定模板里取出相应表达式
	 * 
	 * @param sb
	 *            sb
	 * @param src
	 *            要寻找的字符串
	 * @return 带归属地的字符串
	 */
	private static String getRightString(StringBuilder sb, String src) {
		// Records are "prefix,location" lines; "1381234,X\r\n" yields "X".
		final String token = "\n";
		String ret = "";
		int pos = sb.indexOf(src);
		if (pos != -1 && pos + 10 < sb.length()) {
			int end = sb.indexOf(token, pos + 1);
			int start = pos;
			if (start != -1) {
				ret = sb.substring(start, end).replaceAll("\r", "")
						.replaceAll("\n", "");
			}
			pos = ret.indexOf(",");
			if (pos != -1) {
				ret = ret.substring(pos + 1);
			}
		}
		return ret;
	}

	/**
	 * 将phone放在缓存中
	 * 
	 * @param phone
	 */
	private static void w2cache(String phone, String loc) {
		if(phone == null || phone.length() == 0 || loc== null || loc.length()==0){
			return;
		}
		String filename = CachePath;
		// Same "prefix,loc\r\n" layout that getRightString parses, appended to the end.
		String projectPath = phone + "," + loc + "\r\n";
		try {
			File file = new File(filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(projectPath.getBytes());
			out.flush();
			out.close();
		}catch (Exception e) {
			
		}
		
	}

	/**
	 * 将电话号码前几位去掉，以便查数据库分析出归属地
	 * 
	 * @param phoneNum
	 * @return
	 */
	private static String parse2PhonePreix(String phoneNum) {
		String str = phoneNum;
		if(str == null || str.length()==0){
			return str;
		}
		// Prefixes are checked in order, so more than one can be stripped, e.g. "1259386..." loses
		// "12593" and then "86". "+86" comes before "+".
		String[] preFix = { "12593", "17951", "17911", "17909", "86", "+86",
				"+", "*" };
		for (int i = 0; i < preFix.length; i++) {
			if (str.startsWith(preFix[i])) {
				str = str.substring(preFix[i].length());
			}
		}
		// "+8613812345678" becomes "1381234". "02112345678" becomes "021" and "07551234567"
		// becomes "0755". Other leading digits give "". Numbers too short to cut throw, and getLoc
		// turns that into "".
		if (str.startsWith("1")) {
			str = str.substring(0, 7);
		} else if (str.startsWith("0")) {
			// 固定电话开头是区位号开头，第二位为“2”区位号是3位的
			if ((str.startsWith("01")) || (str.startsWith("02"))) {
				str = str.substring(0, 3);
			} else {
				str = str.substring(0, 4);
			}

		} else {
			str = "";
		}
		return str;
	}
}
