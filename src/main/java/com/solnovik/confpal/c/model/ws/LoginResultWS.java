/*
 * Builds a LoginResult from the response object of a login reply, synchronously in the
 * constructor. The required response object fills the bean. The changepwd flag and users array are
 * optional, and their failures are silently ignored. The single user then comes from the inherited
 * getOneUser. Any other failure is logged with the exception and may leave a partly filled bean.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResultWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "LoginResultWS";
    
    /**
     * Null when the reply is not JSON or lacks a response object. Otherwise it is non-null, even
     * if later steps failed.
     */
    private LoginResult bean = null;
    public LoginResult getBean() {
        return bean;
    }
    
    public LoginResultWS(String json) {
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);        
        if (jobj != null) {
            try {
                JSONObject resp = jobj.getJSONObject("response");
                if(resp != null) {
                    bean = new LoginResult();
                    JSONUtil.setMethodsValue(bean, resp);
                    //set force change password flag
                    try {
                        bean.setForceChangePwd(resp.getInt("changepwd"));
                    }catch(Exception e){
                        
                    }
                    //get users array if it's provided
                    try {
                        // The list is built locally and set only after every element parses, so
                        // one bad user leaves the bean's users unset. An empty array also sets
                        // nothing.
                        JSONArray userArray = resp.getJSONArray("users");
                        if(userArray != null && userArray.length() > 0) {
                            List<User> userList = new ArrayList<User>();
                            for(int i = 0 ; i < userArray.length(); i++){
                                JSONObject jsonUser = userArray.getJSONObject(i);
                                User user = new User();
                                JSONUtil.setMethodsValue(user, jsonUser);
                                userList.add(user);
                            }
                            bean.setUsers(userList);
                        }
                    }catch(Exception e){
                        
                    }
                    bean.setUser(getOneUser(resp));
                } 
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for LoginResultWS json parsing: " + json + ", ex:" + e);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to LoginResultWS obj: " + json);
        }
    }
    
}
