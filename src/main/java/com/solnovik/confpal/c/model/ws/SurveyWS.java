/*
 * Specialises the generic list loader for SurveyIndicator beans and reuses its asynchronous and
 * in-memory constructors. It overrides the per-element hook to attach each indicator's nested
 * choices array as SurveyIndicatorChoice beans tagged with the indicator's id.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.android.volley.Response;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyWS extends GenericWS<SurveyIndicator> {
    public static final String LOG_PREFIX_CONFPAL = "SurveyWS";
    

    public SurveyWS(String url,String root, Class<SurveyIndicator> classType, int tsId, Response.Listener<List> listener, Response.ErrorListener errorListener) {
        super(url, root, classType, tsId, listener, errorListener);
    }

    public SurveyWS(JSONObject json, String root, Class<SurveyIndicator> classType) {
        super(json, root, classType);
    }

    /**
     * Choices are optional: a missing or non-array key leaves choiceArray null and the bean
     * without choices. The hook runs after the generic population, so getIndicatorId already holds
     * the parsed id. A failing choice is logged here rather than thrown, so the indicator still
     * joins the list. In that case setChoices is skipped, leaving the bean's choices as they were.
     */
    @Override
    protected void postProcessOneBean(JSONObject t_jobjOne, SurveyIndicator bean) {
        JSONArray choiceArray = null;
        try {
            choiceArray = t_jobjOne.getJSONArray("choices");
        }catch(Exception e){
            
        }
        //parse choice array if it's provided
        if(choiceArray != null) {
            try {
                List<SurveyIndicatorChoice> aList = new ArrayList<SurveyIndicatorChoice>();
                for(int j = 0; j < choiceArray.length(); j++){
                    JSONObject choiceJson = choiceArray.getJSONObject(j);
                    SurveyIndicatorChoice choice = new SurveyIndicatorChoice();
                    JSONUtil.setMethodsValue(choice, choiceJson);
                    choice.setIndicatorId(bean.getIndicatorId());
                    aList.add(choice);
                }
                bean.setChoices(aList);
            }catch(Exception e){
                Log.e(LOG_PREFIX_CONFPAL, "Error for postProcessOneBean obj: SurveyIndicator", e);
            }
        }
        
    }
}
