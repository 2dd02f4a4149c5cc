/*
 * Lets script pages run push-messaging calls against a server and read or change push messages and
 * notification configs stored in a local database, all through the single shared instance. Each
 * server call builds a JSON request holding funcId, platform and the token from
 * MsgUtil.getTokenId, then passes it to MsgUtil.pulish with a ChannelResultProcessor. That
 * processor's callbackChannelResult parses the UTF-8 reply, reports failures to the shared
 * listener, and calls the page back under the request id plus "onFailure" or "onSuccess".
 * register, subscribe, unSubscribe and unSubscribeAll send from a new thread, while
 * getNewMessageList, setAlias and removeAlias send on the calling thread. Each database method
 * opens a DBAdapter, runs its work, closes the adapter and returns a string result.
 */
package com.peldelia.emp.client.core.component.msg;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.List;

public class MsgModel extends AbilityNativeModel {

    private static final long serialVersionUID = 1L;
    /**
     * Sole instance; the private constructor below keeps callers from creating another, so the
     * listener field is shared by every call.
     */
    public static final MsgModel instance = new MsgModel();
    /**
     * Every ChannelResultProcessor built here gets this listener, and each failure reply is also
     * pushed to it through pushFailure before the page callback fires.
     */
    private ProgressListener listener = new ProgressListener();

    private MsgModel() {
    }

    /**
     * The caller's "id" is the prefix of both callback names; for id "reg1" the page is called
     * back as "reg1onSuccess" or "reg1onFailure". If "id" is absent, string concatenation yields
     * "nullonSuccess". The request runs on a new thread, so this method returns before any reply
     * arrives.
     */
    public void register(final JSONObject jsonObject, final BaseActivity context) throws Throwable {
        final String id = jsonObject.getString("id");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The processor acts only when result.isCompleted() is true; any other state sends
                // nothing to the page or the listener.
                ChannelResultProcessor chp = new ChannelResultProcessor(
                        listener) {
                    @Override
                    public void callbackChannelResult() throws Exception {
                        if (result.isCompleted()) {
                            // The reply body is decoded as UTF8 and parsed, and
                            // JsonUtil.getBoolean reads the "success" flag from it.
                            JSONObject json = JSONObject
                                    .parseObject(result.getDataString("UTF8"));
                            boolean success = JsonUtil.getBoolean(json,
                                    "success");
                            // A failure reply sends the same errCode and errMsg to the shared
                            // listener and to the page.
                            if (!success) {// 失败
                                listener.pushFailure(
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"), null);
                                EventManager.callBack(
                                        context,
                                        id + "onFailure",
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"));
                            } else {// 成功

                                // On success the page receives the whole reply JSON, re-serialised
                                // and wrapped by EventManager.getArgs.
                                EventManager.callBack(context, id + "onSuccess",
                                        EventManager.getArgs(json.toString()));
                            }

                        }
                    }
                };
                // The register request carries funcId "register", platform "2", the device token,
                // and the device maker string from Build.MANUFACTURER as tokenType.
                JSONObject json = new JSONObject();
                json.put("funcId", "register");
                json.put("platform", "2");
                json.put("tokenId",
                        MsgUtil.getTokenId(context));
                json.put("tokenType",
                        Build.MANUFACTURER);
                Log.d("PELDELIA_PUSH_SERVICE",
                        "注册消息推送，tokenId:" + MsgUtil.getTokenId(context));
                // Failures while sending are printed on the background thread and reach the script
                // as onFailure.
                try {
                    MsgUtil.pulish(json, chp, context);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // The error code is passed as an empty string, and String.valueOf turns a null
                    // exception message into the text "null" rather than failing.
                    EventManager.callBack(context, id + "onFailure", "", String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Follows the register pattern on a new thread and adds the caller's "topic" to the request.
     * Both id and topic are read before the thread starts, so the thread uses these final copies.
     */
    public void subscribe(final JSONObject jsonObject, final BaseActivity context) throws Throwable {
        final String id = jsonObject.getString("id");
        final String topic = jsonObject.getString("topic");
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(
                        "PELDELIA_PUSH_SERVICE", "订阅主题："
                                + "topic:" + topic);

                ChannelResultProcessor chp = new ChannelResultProcessor(
                        listener) {
                    @Override
                    public void callbackChannelResult() throws Exception {
                        // Reply handling matches register: a completed reply with a false
                        // "success" flag goes to the listener and to onFailure, and any other
                        // completed reply goes to onSuccess.
                        if (result.isCompleted()) {
                            JSONObject json = JSONObject
                                    .parseObject(result.getDataString("UTF8"));
                            boolean success = JsonUtil.getBoolean(json,
                                    "success");
                            if (!success) {// 失败
                                listener.pushFailure(
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"), null);
                                EventManager.callBack(
                                        context,
                                        id + "onFailure",
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"));
                            } else {// 成功
                                EventManager.callBack(context, id + "onSuccess",
                                        EventManager.getArgs(json.toString()));
                            }

                        }
                    }
                };
                // A missing or empty topic ends the thread here, after the processor has been
                // built but before anything is sent. In that case the page gets neither onSuccess
                // nor onFailure.
                if (topic == null || "".equals(topic)) {
                    return;
                }
                JSONObject json = new JSONObject();
                // The subscribe request carries funcId, platform "2", the token, the topic and the
                // device maker as tokenType.
                json.put("funcId", "subscribe");
                json.put("platform", "2");
                json.put("tokenId",
                        MsgUtil.getTokenId(context));
                json.put("topic", topic);
                json.put("tokenType",
                        Build.MANUFACTURER);
                try {
                    MsgUtil.pulish(json, chp, context);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Send errors reach the page as onFailure with an empty code, matching
                    // register.
                    EventManager.callBack(context, id + "onFailure", "", String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Mirrors subscribe with funcId "unSubscribe". This method declares no checked exception, and
     * it writes its log line on the caller's thread before the worker thread starts.
     */
    public void unSubscribe(final JSONObject jsonObject, final BaseActivity context) {
        final String id = jsonObject.getString("id");
        final String topic = jsonObject.getString("topic");
        Log.d("PELDELIA_PUSH_SERVICE", "退订主题："
                + "topic:" + topic);
        new Thread(new Runnable() {

            @Override
            public void run() {
                ChannelResultProcessor chp = new ChannelResultProcessor(
                        listener) {
                    @Override
                    public void callbackChannelResult() throws Exception {
                        if (result.isCompleted()) {
                            JSONObject json = JSONObject
                                    .parseObject(result.getDataString("UTF8"));
                            boolean success = JsonUtil.getBoolean(json,
                                    "success");
                            if (!success) {// 失败
                                listener.pushFailure(
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"), null);
                                EventManager.callBack(
                                        context,
                                        id + "onFailure",
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"));
                            } else {// 成功

                                EventManager.callBack(context, id + "onSuccess",
                                        EventManager.getArgs(json.toString()));
                            }

                        }
                    }
                };
                // A missing or empty topic stops the thread here with no request and no callback.
                if (topic == null || "".equals(topic)) {
                    return;
                }
                // Unlike subscribe, this request carries no tokenType field; only funcId,
                // platform, token and topic are sent.
                JSONObject json = new JSONObject();
                json.put("funcId", "unSubscribe");
                json.put("platform", "2");
                json.put("tokenId",
                        MsgUtil.getTokenId(context));
                json.put("topic", topic);
                try {
                    MsgUtil.pulish(json, chp, context);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Exceptions from pulish are printed on the worker thread and reported to the
                    // page as onFailure with an empty error code.
                    EventManager.callBack(context, id + "onFailure", "", String.valueOf(e.getMessage()));
                }
            }
        }).start();

    }

    /**
     * Sends funcId "unSubscribeAll" with only the platform and the token, on a new thread. No
     * topic is read, so no input short-circuits the request.
     */
    public void unSubscribeAll(final JSONObject jsonObject, final BaseActivity context) throws Throwable {
        final String id = jsonObject.getString("id");
        Log.d("PELDELIA_PUSH_SERVICE",
                "退订所有主题");
        new Thread(new Runnable() {
            @Override
            public void run() {

                ChannelResultProcessor chp = new ChannelResultProcessor(
                        listener) {
                    @Override
                    public void callbackChannelResult() throws Exception {
                        // As in the other thread-based calls, only completed replies are handled,
                        // split on the "success" flag.
                        if (result.isCompleted()) {
                            JSONObject json = JSONObject
                                    .parseObject(result.getDataString("UTF8"));
                            boolean success = JsonUtil.getBoolean(json,
                                    "success");
                            if (!success) {// 失败
                                listener.pushFailure(
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"), null);
                                EventManager.callBack(
                                        context,
                                        id + "onFailure",
                                        JsonUtil.getJsonString(json, "errCode"),
                                        JsonUtil.getJsonString(json, "errMsg"));
                            } else {// 成功

                                EventManager.callBack(context, id + "onSuccess",
                                        EventManager.getArgs(json.toString()));
                            }

                        }
                    }
                };
                JSONObject json = new JSONObject();
                json.put("funcId", "unSubscribeAll");
                json.put("platform", "2");
                json.put("tokenId",
                        MsgUtil.getTokenId(context));
                try {
                    // Errors while sending become an onFailure callback carrying the exception
                    // message.
                    MsgUtil.pulish(json, chp, context);
                } catch (Throwable e) {
                    e.printStackTrace();
                    EventManager.callBack(context, id + "onFailure", "", String.valueOf(e.getMessage()));
                }
            }
        }).start();

    }

    /**
     * Unlike register and the subscribe calls, this method calls pulish on the caller's thread.
     * Anything pulish throws propagates to the caller through the declared Throwable and never
     * reaches onFailure.
     */
    public void getNewMessageList(JSONObject jsonObject, final BaseActivity context) throws Throwable {
        final String id = jsonObject.getString("id");
        Log.d("PELDELIA_PUSH_SERVICE",
                "JS获取最新消息列表");
        ChannelResultProcessor chp = new ChannelResultProcessor(
                listener) {
            @Override
            public void callbackChannelResult() throws Exception {
                if (result.isCompleted()) {
                    JSONObject json = JSONObject
                            .parseObject(result.getDataString("UTF8"));
                    boolean success = JsonUtil.getBoolean(json,
                            "success");
                    // A failure reply takes the same listener-then-onFailure path as the other
                    // server calls.
                    if (!success) {// 失败
                        listener.pushFailure(
                                JsonUtil.getJsonString(json, "errCode"),
                                JsonUtil.getJsonString(json, "errMsg"), null);
                        EventManager.callBack(
                                context,
                                id + "onFailure",
                                JsonUtil.getJsonString(json, "errCode"),
                                JsonUtil.getJsonString(json, "errMsg"));
                    } else {// 成功
                        // "total" is only logged and has no further effect.
                        String total = JsonUtil.getString(json, "total");
                        Log.d(
                                "PELDELIA_PUSH_SERVICE",
                                "JS请求得到总数：" + total);
                        // The reply's maxSeqId is stored through MsgUtil.setSeqId and becomes the
                        // seqId of the next request. If the stored value is 120 and the reply
                        // carries maxSeqId 135, the next call sends 135.
                        String maxSeqId = json.getString("maxSeqId");
                        Log.d(
                                "PELDELIA_PUSH_SERVICE",
                                "JS请求得到MaxSeqId:" + maxSeqId);
                        MsgUtil.setSeqId(maxSeqId);// 设置MaxSeqId
                        // The raw "record" string is first handed to MsgUtil.insertMsg for local
                        // storage, then passed to the page unchanged. The query methods below
                        // therefore see these rows only after this success branch has run.
                        String record = json.getString("record");
                        MsgUtil.insertMsg(record, context);// 将数据插入数据库

                        EventManager.callBack(context, id + "onSuccess",
                                EventManager.getArgs(record));
                    }

                }
            }
        };
        Log.d("msginfo", "本地最大ID：" + MsgUtil.getSeqId());
        JSONObject json = new JSONObject();
        json.put("funcId", "getNewMessageList");
        json.put("platform", "2");
        json.put("tokenId",
                MsgUtil.getTokenId(context));
        // The starting sequence number is whatever MsgUtil.getSeqId currently holds, which the
        // success branch above replaces after each successful fetch.
        json.put("seqId", MsgUtil.getSeqId());// 起始序列号
        MsgUtil.pulish(json, chp, context);
    }

    public void startPushMsg(BaseActivity context) {
    }

    public void stopPushMsg(BaseActivity context) {
    }

    /**
     * Returns messages whose type column equals the caller's "type", passed as a bound selection
     * argument, as a JSON array text. Each element is built with JsonUtil.toJSON.
     */
    public String queryByType(JSONObject jsonObject, BaseActivity context) {
        String type = jsonObject.getString("type");
        Log.d("PELDELIA_PUSH_SERVICE",
                "根据消息类型 查找 查找:" + type);
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        List<MsgInfo> list = dba.getData("type=?",
                new String[]{type}, null, null);
        // The adapter is closed right after getData returns, and the list is converted to JSON
        // only afterwards.
        dba.close();
        String json = "";
        // A null list leaves the result as an empty string, while an empty list yields the text
        // "[]". Callers have to handle both shapes.
        if (list == null) {

        } else {
            JSONArray jsonArray = new JSONArray();
            for (MsgInfo msgInfo : list) {
                JSONObject json2 = JsonUtil.toJSON(msgInfo);
                jsonArray.add(json2);
            }
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * Looks up stored messages whose msgId column equals the caller's "seqId". The result uses the
     * same JSON array or empty-string shape as queryByType.
     */
    public String queryBySeqId(JSONObject jsonObject, BaseActivity context) {
        String seqId = jsonObject.getString("seqId");
        Log.d("PELDELIA_PUSH_SERVICE",
                "根据消息序列号查询消息记录:" + seqId);
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        List<MsgInfo> list = dba.getData("msgId=?",
                new String[]{seqId}, null, null);
        dba.close();
        String json = "";
        if (list == null) {

        } else {
            JSONArray jsonArray = new JSONArray();
            for (MsgInfo msgInfo : list) {
                JSONObject json2 = JsonUtil.toJSON(msgInfo);
                jsonArray.add(json2);
            }
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * Returns messages of the given type whose msgId is greater than the given seqId. For type
     * "news" and seqId "10", the selection is "type=? and msgId > ?" with arguments {"news",
     * "10"}.
     */
    public String queryByTypeUpSeqId(JSONObject jsonObject, BaseActivity context) {
        String type = jsonObject.getString("type");
        String seqId = jsonObject.getString("seqId");
        Log.d("PELDELIA_PUSH_SERVICE",
                "根据消息类型 查找 大于给定序号:" + seqId);
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        List<MsgInfo> list = dba.getData("type=? and msgId > ?",
                new String[]{type, seqId}, null, null);
        dba.close();
        String json = "";
        if (list == null) {

        } else {
            JSONArray jsonArray = new JSONArray();
            for (MsgInfo msgInfo : list) {
                JSONObject json2 = JsonUtil.toJSON(msgInfo);
                jsonArray.add(json2);
            }
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * Counterpart of queryByTypeUpSeqId that uses "msgId < ?" to return messages of the type below
     * the given seqId.
     */
    public String queryByTypeLowerSeqId(JSONObject jsonObject, BaseActivity context) {
        String type = jsonObject.getString("type");
        String seqId = jsonObject.getString("seqId");
        Log.d("PELDELIA_PUSH_SERVICE",
                "根据消息类型 查找 小于给定序号:" + seqId);
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        List<MsgInfo> list = dba.getData("type=? and msgId < ?",
                new String[]{type, seqId}, null, null);
        dba.close();
        String json = "";
        if (list == null) {

        } else {
            JSONArray jsonArray = new JSONArray();
            for (MsgInfo msgInfo : list) {
                JSONObject json2 = JsonUtil.toJSON(msgInfo);
                jsonArray.add(json2);
            }
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * Fetches every stored message through getAllData with the "asc" argument and no further
     * filter, returning the same JSON array or empty-string shape.
     */
    public String queryAllMsg(BaseActivity context) {
        Log.d("PELDELIA_PUSH_SERVICE",
                "查询所有消息并返回");
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        List<MsgInfo> list = dba.getAllData("asc", null);
        dba.close();
        String json = "";
        if (list == null) {

        } else {
            JSONArray jsonArray = new JSONArray();
            for (MsgInfo msgInfo : list) {
                JSONObject json2 = JsonUtil.toJSON(msgInfo);
                jsonArray.add(json2);
            }
            json = jsonArray.toString();
        }
        return json;
    }

    /**
     * Deletes the stored message matching "seqId" and returns the long from deleteOneData as
     * decimal text, for example "1" or "0".
     */
    public String deleteMsg(JSONObject jsonObject, BaseActivity context) {
        String seqId = jsonObject.getString("seqId");
        Log.d("PELDELIA_PUSH_SERVICE",
                "删除消息" + seqId);
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        long id = dba.deleteOneData(seqId);
        dba.close();

        return id + "";
    }

    /**
     * Saves a notification config for a message type and returns the long from the last
     * insertConfig call as text. The existing config is looked up by msgType alone, while removal
     * further down uses both appId and msgType.
     */
    public String insertMsgConfg(JSONObject jsonObject, BaseActivity context) {
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        MsgConfig msgInfo = dba.getOneConfig(jsonObject
                .getString("msgType"));
        String notifyType = jsonObject.getString("notifyType");
        // A missing or empty notifyType falls back to "2" before either branch runs, so both new
        // and replacement configs always carry a notifyType.
        if (notifyType == null || "".equals(notifyType)) {
            notifyType = "2";
        }
        long id;
        // With no config for this msgType, a new one is built from appId, url, msgType, notifyType
        // and audio and inserted once.
        if (msgInfo == null) {
            Log.d("msginfo", "插入消息" + jsonObject.toJSONString());
            msgInfo = new MsgConfig();
            msgInfo.setAppId(jsonObject.getString("appId"));
            msgInfo.setUrl(jsonObject.getString("url"));
            msgInfo.setMsgType(jsonObject.getString("msgType"));
            msgInfo.setNotifyType(notifyType);
            msgInfo.setAudio(jsonObject.getString("audio"));

            id = dba.insertConfig(msgInfo);
        } else {
            Log.d("msginfo", "删除记录:" + msgInfo.toString() + ",新记录："
                            + jsonObject.toJSONString());
            // With an existing config, a fresh MsgConfig is built from the request rather than
            // editing the one that was read. The steps run in this order: insertConfig, then
            // deleteMsgConfigData for this appId and msgType, then insertConfig again. The
            // returned id comes from the second insert.
            MsgConfig msginfoNew = new MsgConfig();
            msginfoNew.setAppId(jsonObject.getString("appId"));
            msginfoNew.setUrl(jsonObject.getString("url"));
            msginfoNew.setMsgType(jsonObject.getString("msgType"));
            msginfoNew.setNotifyType(notifyType);
            msginfoNew.setAudio(jsonObject.getString("audio"));
            dba.insertConfig(msginfoNew);
            dba.deleteMsgConfigData(msginfoNew.getAppId(),msginfoNew.getMsgType());

            id = dba.insertConfig(msginfoNew);
        }

        // The adapter is closed after either branch, just before the id is returned as text.
        dba.close();
        return id + "";
    }

    /**
     * Removes configs by appId and msgType and returns the count or id from deleteMsgConfigData as
     * text. A result of 0 is logged as an error but still returned normally.
     */
    public String deleteOneMsgConfig(JSONObject jsonObject, BaseActivity context) {
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        long id = dba.deleteMsgConfigData(jsonObject
                        .getString("appId"),
                jsonObject.getString("msgType"));
        dba.close();
        if (id == 0) {
            Log.e("msginfo", "删除消息失败:" + jsonObject.toJSONString());
        } else {
            Log.d("msginfo",
                    "删除消息成功:" + id + "," + jsonObject.toJSONString());
        }
        return id + "";

    }

    /**
     * Lists configs for the caller's "appId" as JSON array text built with JsonUtil.toJSON, or an
     * empty string when getAllConfig returns null.
     */
    public String findAllMsgConfig(JSONObject jsonObject, BaseActivity context) {
        Log.d("PELDELIA_PUSH_SERVICE",
                "查询所有消息配置并返回");
        DBAdapter dba = new DBAdapter(context);
        dba.open();
        List<MsgConfig> list = dba.getAllConfig(jsonObject
                .getString("appId"));
        dba.close();
        String json = "";
        if (list == null) {

        } else {
            Log.d("PELDELIA_PUSH_SERVICE",
                    "查到的消息:" + list.toString());
            JSONArray jsonArray = new JSONArray();
            for (MsgConfig msgInfo : list) {
                JSONObject json2 = JsonUtil.toJSON(msgInfo);
                jsonArray.add(json2);
            }
            json = jsonArray.toString();
            Log.d("PELDELIA_PUSH_SERVICE",
                    "返回的消息:" + jsonObject);
        }
        return json;
    }

    /**
     * An empty alias, as judged by Tools.isStrEmpty, returns at once with no request and no
     * callback. The request is sent on the caller's thread.
     */
    public void setAlias(JSONObject jsonObject, final BaseActivity context) {
        final String id = jsonObject.getString("id");
        String alias = jsonObject.getString("alias");
        Log.d("PELDELIA_PUSH_SERVICE", "设置设备别名:"
                + alias);
        if (Tools.isStrEmpty(alias)) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("funcId", "setAlias");
        data.put("platform", "2");
        data.put("tokenId",
                MsgUtil.getTokenId(context));
        data.put("alias", alias);
        try {
            MsgUtil.pulish(data, new ChannelResultProcessor(listener) {
                @Override
                public void callbackChannelResult() throws Exception {
                    // Only failure replies reach the page, as onFailure. A successful reply is
                    // only logged, so the page never receives an onSuccess callback for setAlias.
                    if (result.isCompleted()) {
                        JSONObject json = JSONObject.parseObject(result
                                .getDataString("UTF8"));
                        boolean success = JsonUtil.getBoolean(json, "success");
                        String errCode = JsonUtil.getString(json, "errCode");
                        String errMsg = JsonUtil.getString(json, "errMsg");
                        if (!success) {// 失败
                            listener.pushFailure(errCode, errMsg, null);
                            EventManager.callBack(context, id + "onFailure",
                                    errCode, errMsg);
                        } else {
                            Log.d(
                                    "PELDELIA_PUSH_SERVICE",
                                    "设置别名成功:" + MsgUtil.getTokenId(context));
                        }
                    }
                }
            }, context);
        } catch (Throwable e) {
            // Exceptions from pulish are rethrown to the caller through AppException.raise with
            // just their message, not passed back as a page callback.
            AppException.raise(e.getMessage());
        }

    }

    /**
     * Sends funcId "removeAlias" with the platform and the token, on the caller's thread and
     * without checking any input. The caller's "id" is used only for the onFailure callback.
     */
    public void removeAlias(JSONObject jsonObject, final BaseActivity context) {
        final String id = jsonObject.getString("id");
        Log.d("PELDELIA_PUSH_SERVICE", "设置取消别名:");
        JSONObject data = new JSONObject();
        data.put("funcId", "removeAlias");
        data.put("platform", "2");
        data.put("tokenId",
                MsgUtil.getTokenId(context));
        try {
            MsgUtil.pulish(data, new ChannelResultProcessor(listener) {
                @Override
                public void callbackChannelResult() throws Exception {
                    if (result.isCompleted()) {
                        JSONObject json = JSONObject.parseObject(result
                                .getDataString("UTF8"));
                        boolean success = JsonUtil.getBoolean(json, "success");
                        String errCode = JsonUtil.getString(json, "errCode");
                        String errMsg = JsonUtil.getString(json, "errMsg");
                        // As in setAlias, a failure goes to the listener and onFailure, while
                        // success is only logged.
                        if (!success) {// 失败
                            listener.pushFailure(errCode, errMsg, null);
                            EventManager.callBack(context, id + "onFailure",
                                    errCode, errMsg);
                        } else {
                            Log.d(
                                    "PELDELIA_PUSH_SERVICE",
                                    "取消别名成功:" + MsgUtil.getTokenId(context));
                        }
                    }
                }
            }, context);
        } catch (Throwable e) {
            // Send errors surface to the caller as an AppException built from the original
            // exception's message.
            AppException.raise(e.getMessage());
        }
    }

}
