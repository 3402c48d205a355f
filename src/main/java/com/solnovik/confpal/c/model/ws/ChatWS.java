/*
 * Parses a "group" object and a "members" array from the response into a Group and a list of
 * GroupMember beans. Parsing stops at the first failure and logs only the exception message, so
 * results can be partial.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "ChatWS";
	private List<GroupMember> memberList = null;
	private Group chatGroup = null;

	public ChatWS(String result) {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
				JSONObject jsonObj = json.getJSONObject("response");
				
				// org.json's getJSONObject throws when a key is missing instead of returning null,
				// so a missing key goes to the catch rather than skipping these blocks.
				if(jsonObj != null){
					JSONObject subObj = jsonObj.getJSONObject("group");
					
					if(subObj != null){
						chatGroup = new Group();
						JSONUtil.setMethodsValue(chatGroup, subObj);
					}
					
					// Read after the group is set, so a missing members array leaves getGroup
					// non-null and getGroupMembers null.
					JSONArray jsonArr = jsonObj.getJSONArray("members");
					memberList = new ArrayList<>();
					
					for (int index = 0; index < jsonArr.length(); index++){
						JSONObject oneObj = jsonArr.getJSONObject(index);
						
						GroupMember oneGM = new GroupMember();
						
						JSONUtil.setMethodsValue(oneGM, oneObj);
						memberList.add(oneGM);
					}
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL,"json exception: " + e.getMessage());
			}
		}
	}

	public Group getGroup(){
		return chatGroup;
	}
	
	public List<GroupMember> getGroupMembers(){
		return memberList;
	}
}
