/*
 * Passes analytics calls from the web layer to UmsAgent: each method parses a JSON string, takes
 * one field and hands it, with the activity, to UmsAgent.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.wbtech.ums.UmsAgent;

/**
 *@类功能描述：umsAgent原生bridge
 */
public class UMSAgent extends AbilityNativeModel {
    private static final long serialVersionUID = 1L;

    /**
     * Must be called before postEvent or bindUser, since both pass this context to UmsAgent.
     */
    @Override
    public void setContext(BaseActivity context) {
        this.context = context;
    }

    /**
     *
     * @方法功能描述：上传事件
     * @param parasms 为 {"eventID":"click"}
     */
    public void postEvent(String parasms){
        // A missing eventID key yields null, which is passed on unchanged.
        String eventID = JSONObject.parseObject(parasms).getString("eventID");
        UmsAgent.onEvent(context, eventID);
    }

    /**
     *
     * @方法功能描述：绑定umsagent的标识
     * @param parasms 为 {"userID":"myId"}
     */
    public void bindUser(String parasms){
        String userID = JSONObject.parseObject(parasms).getString("userID");
        UmsAgent.bindUserIdentifier(context, userID);
    }

}
