/*
 * Holds one shared, mutable static cache of session lists, keyed first by a string and then by an
 * integer.
 */
package com.solnovik.confpal.c;

import com.solnovik.confpal.c.model.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 代码中需要用缓存的数据
 */
public class CachedDatas {
	public static Map<String, Map<Integer, List<Session>>> sessionListMapss = new HashMap<String, Map<Integer, List<Session>>>();
}
