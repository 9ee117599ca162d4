package com.telvator.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListUtils {
	/**
	 * Duplicates are removed. Result order follows the HashSet, not either input.
	 */
	public static <T> List<T> union(List<T> arr1, List<T> arr2) {
		Set<T> set = new HashSet<T>();
		for (T str : arr1) {
			set.add(str);
		}
		for (T str : arr2) {
			set.add(str);
		}
		List<T> list = new ArrayList<T>();
		for (T t : set) {
			list.add(t);
		}
		return list;
	}

	/**
	 * Each shared item appears once, in HashMap order rather than input order.
	 */
	public static <T> List<T> intersect(List<T> arr1, List<T> arr2) {
		Map<T, Boolean> map = new HashMap<T, Boolean>();
		LinkedList<T> list = new LinkedList<T>();
		for (T element : arr1) {
			if (!map.containsKey(element)) {
				map.put(element, false);
			}
		}
		for (T element : arr2) {
			if (map.containsKey(element)) {
				map.put(element, true);
			}
		}
		for (Map.Entry<T, Boolean> entry : map.entrySet()) {
			if (entry.getValue().equals(true)) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	public static <T> List<T> minus(List<T> l1, List<T> l2) {
		LinkedList<T> list = new LinkedList<T>();
		for (T t : l1) {
			if (!list.contains(t)) {
				list.add(t);
			}
		}
		// Each item of the second list is taken out of the result once; items only in the second
		// list are not added. contains and remove make this quadratic.
		for (T t : l2) {
			list.remove(t);
		}
		return list;
	}
}
