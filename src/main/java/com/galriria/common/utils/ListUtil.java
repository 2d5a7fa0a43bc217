package com.galriria.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

	/**
	 * Removes, in place, every element equal (equals) to an earlier one, keeping the
	 * order of the first ones.
	 */
	public static <T> void removeRepeat(List<T> list) {
		if (list == null) {
			return;
		}
		List<T> unique = new ArrayList<T>(new LinkedHashSet<T>(list));
		list.clear();
		list.addAll(unique);
	}
}
