/*
 * Filters contacts by a dialpad key string. filterContact turns each key into a regex character
 * class that covers the digit and its letters, and joins the classes into one pattern. It keeps
 * every contact whose phone number, initials or full spelling contains a match. matchContact also
 * writes onto the contact which part of the number and display name matched, so it can be
 * highlighted.
 */
package com.galriria.helper;

import com.galriria.common.utils.PinyinUtil;
import com.galriria.entity.ZLTContact;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class T9Filter {
	/**
	 * KEY and KEY_PAD_NUMBER are parallel arrays: a key's position in KEY selects its class, so
	 * '2' at index 1 gives [2ABCabc].
	 */
	private final static String KEY = "1234567890*#";
	private final static String[] KEY_PAD_NUMBER = { "[1]", "[2ABCabc]",
			"[3DEFdef]", "[4GHIghi]", "[5JKLjkl]", "[6MNOmno]", "[7PQRSpqrs]",
			"[8TUVtuv]", "[9WXYZwxyz]","[0+]","[*]","[#]" , };
	
	/**
	 * 过滤 用户通讯录 过滤得到符合要求的联系人
	 * List<ZLTContact>
	 */
	public static List<ZLTContact> filterContact(List<ZLTContact> contactList, String number) {
		List<ZLTContact> filterList = new ArrayList<ZLTContact>();
		StringBuilder sb = new StringBuilder();
		try{
			// For example, "26" builds [2ABCabc][6MNOmno], which finds 26 in a number, or an or bo
			// in a spelling. A character absent from KEY makes indexOf return -1, so the array
			// access throws and the method returns null instead of a list. An empty number gives
			// an empty pattern, which matches every contact.
			for (int i = 0; i < number.length(); i++) {
				char c = number.charAt(i);
				// '+' is not in KEY, so it is mapped to the class third from the end, the one for
				// 0.
				if (c =='+') {
					sb.append(KEY_PAD_NUMBER[KEY_PAD_NUMBER.length-3]);
				}else {
					sb.append(KEY_PAD_NUMBER[KEY.indexOf(c)]);
				}
			}
		}catch(Exception e){
			System.out.println("出异常了");
			return null;
		}

		String regex = sb.toString();
		regex.replace("+", "\\+").replace("*", "\\*");		 
	    Pattern p = Pattern.compile(regex);
	    
		for (ZLTContact contact : contactList) {
			if (matchContact(contact, p)) {
				filterList.add(contact);
			}
		}
		
		return filterList;
	}
	
	/**
	 * The phone number is checked on its own, independent of the name. For the name, the initials
	 * take priority, and the full spelling is tried only when the initials do not match. Both
	 * highlight fields are reset first, so stale values from an earlier filter never remain.
	 */
	private static boolean matchContact(ZLTContact contact, Pattern p) {
		boolean match = false;
		
		Matcher pinyinMatcher = p.matcher(contact.fullSpell);
		Matcher pyMatcher = p.matcher(contact.firstSpell);
		Matcher phoneMatcher = p.matcher(contact.phoneNumber);
		
		contact.matchPhoneNumber = "";
		contact.matchDisplayName = "";
		if (phoneMatcher.find()) {
			contact.matchPhoneNumber = phoneMatcher.group();
			match = true;
		}
		
		if (pyMatcher.find()) {
			String matchFirstSpell = pyMatcher.group();
			// Assumes one initial per display character, so the offset and length of the matched
			// initials select the same span of displayName.
			int index = contact.firstSpell.indexOf(matchFirstSpell);
			System.out.println("matchFirstSpell:"+matchFirstSpell);
			contact.matchDisplayName = contact.displayName.substring(index, index
					+ matchFirstSpell.length());
			match = true;
		}else if (pinyinMatcher.find()) {
			String matchFullSpell = pinyinMatcher.group();
			System.out.println(matchFullSpell);
			boolean valid = false;
			int startIndex = 0;
			// When the match is not at the start of the full spelling, each later suffix of the
			// name is spelled again to find the character where the match begins.
			if(!contact.fullSpell.startsWith(matchFullSpell)){
				for (int i = 1; i < contact.displayName.length(); i++) {
					String name = contact.displayName.substring(i);
					String pinyin = PinyinUtil.getPingYin(name);
					if (pinyin.startsWith(matchFullSpell)) {
						valid = true;
						startIndex = i;
						break;
					}
				}
			}else {
				valid = true;
			}

			// Grows the highlighted span from the start character while the joined spellings stay
			// a strict prefix of the match. Each next character is appended before it is checked,
			// so the last one may be only partly typed. Suppose getPingYin gives zhang and san and
			// the match is zhangs: zhang is a strict prefix, san is appended, zhangsan fails, and
			// the span holds both characters.
			if (valid) {
				String firstHanzi = contact.displayName.substring(startIndex, startIndex+1);
				String hanziSpell;
				StringBuilder sb = new StringBuilder(firstHanzi);
				try{
					 hanziSpell = PinyinUtil.getPingYin(sb.toString());
					 if (matchFullSpell.startsWith(hanziSpell) && matchFullSpell.length()>hanziSpell.length()) {
							//首字 匹配
						 valid = true;
					  }else {
						  valid = false;
					}

					  for (int i = startIndex; i < contact.displayName.length(); i++) {
						  if (valid) {
							  if ((i+1)>=contact.displayName.length()) {
								break;
							}
							String nextHanzi = String.valueOf(contact.displayName.charAt(i+1));
							sb.append(nextHanzi);
							hanziSpell = hanziSpell + PinyinUtil.getPingYin(nextHanzi);
							if (matchFullSpell.startsWith(hanziSpell) && matchFullSpell.length()>hanziSpell.length()) {
								//继续匹配下一个字
								valid = true;
							  }else {
								valid = false;
							}
						}
					} 
				  } catch(Exception e){
						 
				  }
				// If any step above throws, the span built so far is kept.
				contact.matchDisplayName = sb.toString();
				match = true;
			}
		}
		return match;
	}
	
	
	
	/**
	 * Variant that first searches the display name itself and uses a separate pattern for the full
	 * spelling. Its span always starts at the first character. In the spelling branch it reports a
	 * match even when the first character fails the prefix check.
	 */
	private static boolean matchContact(ZLTContact contact, Pattern p, Pattern ps) {
		boolean match = false;
		Matcher nameMather = p.matcher(contact.displayName);
		Matcher pinyinMatcher = ps.matcher(contact.fullSpell);
		Matcher pyMatcher = p.matcher(contact.firstSpell);
		Matcher phoneMatcher = p.matcher(contact.phoneNumber);
		
		contact.matchPhoneNumber = "";
		contact.matchDisplayName = "";
		
		if (phoneMatcher.find()) {
			contact.matchPhoneNumber = phoneMatcher.group();
			match = true;
		}
		if (nameMather.find()) {
			contact.matchDisplayName = nameMather.group();
			match = true;
		}else if (pyMatcher.find()) {
			String matchFirstSpell = pyMatcher.group();
			int index = contact.firstSpell.indexOf(matchFirstSpell);
			System.out.println("matchFirstSpell:"+matchFirstSpell);
			contact.matchDisplayName = contact.displayName.substring(index, index
					+ matchFirstSpell.length());
			 System.out.println("--contact.matchDisplayName:"+contact.matchDisplayName);
			match = true;
		} else if (pinyinMatcher.find()) {
			String matchFullSpell = pinyinMatcher.group();
			String firstHanzi = contact.displayName.substring(0,1);
			String hanziSpell;
			StringBuilder sb = new StringBuilder(firstHanzi);
			try{
				 hanziSpell = PinyinUtil.getPingYin(sb.toString());
				 boolean valid = false;
				 if (matchFullSpell.startsWith(hanziSpell) && matchFullSpell.length()>hanziSpell.length()) {
						//首字 匹配
					 valid = true;
				  }else {
					  valid = false;
				}

				  for (int i = 0; i < contact.displayName.length(); i++) {
					  if (valid) {
						  if ((i+1)>=contact.displayName.length()) {
							break;
						}
						String nextHanzi = String.valueOf(contact.displayName.charAt(i+1));
				  		sb.append(nextHanzi);
					    hanziSpell = hanziSpell + PinyinUtil.getPingYin(nextHanzi);
						if (matchFullSpell.startsWith(hanziSpell) && matchFullSpell.length()>hanziSpell.length()) {
							//继续匹配下一个字
							valid = true;
						  }else {
							valid = false;
						}
					}
				} 
			  } catch(Exception e){
					 
			  }
			 
			contact.matchDisplayName = sb.toString();
			 System.out.println("++contact.matchDisplayName:"+contact.matchDisplayName);
			match = true;
		}
		return match;
	}
}
