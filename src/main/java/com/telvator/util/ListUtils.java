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
		LinkedList<T> history = new LinkedList<T>();
		List<T> longerArr = l1;
		List<T> shorterArr = l2;
		// The size check only picks which list is scanned first, and so which list's items lead
		// the result.
		if (l1.size() > l2.size()) {
			longerArr = l2;
			shorterArr = l1;
		}
		for (T t : longerArr) {
			if (!list.contains(t)) {
				list.add(t);
			}
		}
		// An item already in the result is removed and recorded in history, so later copies of it
		// are not added back. contains and remove make this quadratic.
		for (T t : shorterArr) {
			if (list.contains(t)) {
				history.add(t);
				list.remove(t);
			} else if (!history.contains(t)) {
				list.add(t);
			}
		}
		return list;
	}
}
