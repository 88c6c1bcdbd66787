/*
 * Acts as a singleton front end that the game calls for init, login, logout, payment, game-data
 * reporting and activity lifecycle events, passing most of them on to JuHeSdkContainer and to the
 * JuHeUtils server calls. Init runs as a chain: doJuHeInit resolves the server route, then checks
 * permissions, then realJuHeInit runs the channel init. After that it reads the route response,
 * reports serverid and channel_id, sets the HyData super properties, posts activation data and
 * checks for updates. Most methods read the shared activity field, which onCreate, doJuHeInit or
 * doGetJuHeServerId(Activity, …) must set first. The static channelIdJuHe and the ageFitTipsJuHe
 * object are filled during init and read later by logout, the age-tips view and getJuHeChannelID.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.hydata.HyData;
import com.gartavia.callback.JuHeCheckCallBack;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeCreateOrderCallback;
import com.gartavia.callback.OnJuHeGetServerIdCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.models.JuHeAdjustCtrl;
import com.gartavia.models.JuHeAgeTipsModel;
import com.gartavia.models.JuHeOrderCtrl;
import com.gartavia.models.JuHePrivacyModel;
import com.gartavia.models.JuHeRefundModel;
import com.gartavia.models.JuHeResModel;
import com.gartavia.models.JuHeShuShuCtrl;
import com.gartavia.status.JuHeShuShuData;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.tools.JuHeWebParamsTools;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;
import com.gartavia.view.JuHeUpdateView;
import com.gartavia.view.zdy.JuHeDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out the one instance that is kept in sdkJuHe. The state in its fields is
 * shared by every caller and lasts as long as the process.
 */
public class JuHeSdk {
    /**
     * This is the context for toasts, dialogs, web requests and UI-thread posts. It is replaced by
     * whichever of onCreate, doJuHeInit or doGetJuHeServerId(Activity, …) ran last.
     */
    private Activity activity;
    /**
     * This is created on the first getInstance call. It is public and static, so other code can
     * read it directly.
     */
    public static JuHeSdk sdkJuHe;
    /**
     * doJuHeInit sets this to true. The route, permission and channel-init success or failure
     * paths set it back to false. onRequestPermissionsResult reads it so that it does not start a
     * second init while one is pending.
     */
    private boolean isJuHeIniting=false;
    /**
     * This becomes true only after the channel init succeeds and the route response has success
     * true. Nothing resets it, so the permission callback stops retrying init after that.
     */
    private boolean isJuHeInited=false;

    /**
     * Holds the time of the last accepted doJuHePay call, in milliseconds. It starts at 0, so the
     * first call is always accepted because the current time is far beyond 5000.
     */
    private long lastPayTime;
    /**
     * Holds the pay info of the last accepted request. On paytype "1" its order id and product id
     * are overwritten with the server's values before the channel pay call.
     */
    private JuHePayInfo jhPayInfo;
    /**
     * Is static, is stored by each accepted doJuHePay call and is returned by getJuHePayCallback.
     */
    private static OnJuHePayCallBack mJuHePcb;
    /**
     * Stays "0" until a successful init or server-id response stores data.channel_id here. The
     * field is static, so the last response wins.
     */
    public static String channelIdJuHe = "0";

    /**
     * Is static so that the network-error dialog and onRequestPermissionsResult can restart init
     * with the game's original callback.
     */
    private static OnJuHeInitCallBack icbJuHe;
    /**
     * doJuHeLogin stores this and getLoginCb returns it. No other method writes it.
     */
    private OnJuHeLoginCallBack loginJuHeCb;
    /**
     * Holds the age_tips object from the init response's data. It stays null until a successful
     * init, and while it is null the logout paths and showJuHeAgeFitView show no age-tips icon.
     */
    JSONObject ageFitTipsJuHe=null;

    private JuHeSdk() {

    }

    private void getDeviceInfo(){

    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static JuHeSdk getInstance()
    {
        if (sdkJuHe==null){
            sdkJuHe = new JuHeSdk();
        }
        return sdkJuHe;
    }

    /**
     * cp_channel_info is the route response that doJuHeInit parsed. With no network, the method
     * only shows the retry dialog. Otherwise it runs the channel init first, and only on channel
     * success does it read cp_channel_info. For example,
     * {"success":true,"code":0,"data":{"cp_channel_id":"s1","channel_id":"12"}} gives icb the
     * object {"code":0,"msg":"init success!","serverid":"s1","channel_id":"12"}.
     */
    final void realJuHeInit(final JSONObject cp_channel_info, final OnJuHeInitCallBack icb){
        Log.d("kxd", "doJuHeInit   6");
        if (JuHeUtils.getJuHeNetworkStatus(activity).equals(JuHeConstants.JUHE_NETWORK_NONE)) {
            Log.d("kxd", "doJuHeInit   7");
            showJuHeNetErrorDialog();
            Log.d("kxd", "doJuHeInit   8");
        } else {

            Log.d("kxd", "doJuHeInit   9");

            // The JSON that the channel passes to its success callback is ignored. The route
            // response decides the outcome.
            JuHeSdkContainer.getInstance().doJuHeChannelInit(activity, new OnJuHeInitCallBack() {
                @Override
                public void onJuHeInitSuccess(JSONObject jonInforJuHe) {
                    Log.d("kxd", "doJuHeInit   10");
                    // With a null route response only a toast is shown, and icb gets no call on
                    // this path.
                    if (cp_channel_info==null){
                        Toast.makeText(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"),Toast.LENGTH_SHORT).show();
                    }else{
                        try {
                            if (cp_channel_info.optBoolean("success")) {
                                // data.cp_channel_id is reported to the game as serverid and is
                                // also stored as JuHeStatus.server_type.
                                String serverIdJuHe = cp_channel_info.optJSONObject("data").optString("cp_channel_id");
                                channelIdJuHe = cp_channel_info.optJSONObject("data").optString("channel_id");
                                ageFitTipsJuHe = cp_channel_info.optJSONObject("data").optJSONObject("age_tips");
                                try {
                                    JSONObject initRet = new JSONObject();
                                    initRet.put("code",cp_channel_info.optInt("code"));
                                    initRet.put("msg","init success!");
                                    initRet.put("serverid", serverIdJuHe);
                                    initRet.put("channel_id", JuHeSdk.channelIdJuHe);
                                    // The game's callback runs before JuHeStatus and the HyData
                                    // super properties are updated. Code inside onJuHeInitSuccess
                                    // that reads JuHeStatus.channel_id therefore still sees the
                                    // earlier value.
                                    icb.onJuHeInitSuccess(initRet);
                                    JuHeStatus.instance().channel_id = channelIdJuHe;
                                    JuHeStatus.instance().server_type = serverIdJuHe;
                                    JSONObject params = new JSONObject();
                                    params.put("channel_id", channelIdJuHe);
                                    // game_id is read from the JuHe_AppId entry of
                                    // juhe_config.xml, the same file that doJuHeLogin reads its
                                    // package id from.
                                    params.put("game_id", JuHeXmlTools.readJuHeXmlMsg(activity, "juhe_config.xml", "JuHe_AppId"));
                                    HyData.setSuperProperty(params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // These flags change even when building initRet threw a
                                // JSONException above, so a JSON failure there still counts as a
                                // finished init.
                                isJuHeInited=true;
                                isJuHeIniting=false;

                                // Activation data is posted only while IsJuHeInstalled reports
                                // false. doJuHeInsideLogin makes the same check.
                                if (!JuHeUtils.IsJuHeInstalled(activity)) {
                                    Log.d("kxd", "doJuHeInit   9-1");
                                    JuHeUtils.doJuHePostActiveData(activity);
                                }
                                Log.d("kxd", "doJuHeInit   11");
                                //检测版本更新
                                JuHeUtils.doJuHeCheckUpdate(activity, new JuHeWebResult() {
                                    @Override
                                    public void resultJuHe(String result) {
                                        if(result==null){
                                            Toast.makeText(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                                        }else{
                                            try {
                                                final JSONObject jsonObject = new JSONObject(result);
                                                // getBoolean throws when "success" is missing or is
                                                // not a boolean. The catch below only logs it.
                                                if (jsonObject.getBoolean("success")) {
                                                    Intent intent = new Intent(activity, JuHeUpdateView.class);
                                                    intent.putExtra("JUHE_UPDATE", result);
                                                    activity.startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                            else {
                                // For a server-side failure the code must be numeric. Otherwise
                                // getInt throws, the outer catch logs the error and icb is not
                                // called.
                                isJuHeIniting=false;
                                icb.onJuHeInitFailed(""+cp_channel_info.getInt("code"), cp_channel_info.optString("message"), "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("juhesdk", "init JSONException");
                        }
                    }

                }

                @Override
                public void onJuHeInitFailed(String code, String msg, String extraMsg) {
                    // A channel-side failure is passed to the game with its code, message and
                    // extra message unchanged.
                    isJuHeIniting=false;
                    icb.onJuHeInitFailed(code, msg, extraMsg);
                }
            });
        }

        try{
            getDeviceInfo();
        }catch (Exception e){
            Log.d("kxd","getDeviceInfo, Exception = "+e.toString());
        }

    }

    /**
     * Builds a dialog that cannot be cancelled, so only the confirm button closes it. That button
     * checks the network again and either shows the dialog again or restarts the init.
     */
    private void showJuHeNetErrorDialog() {
        JuHeDialog.Builder builder = new JuHeDialog.Builder(activity);
        builder.setMessage(JuHeResModel.instance().getJuHeString(activity, "juhe_net_msg"));
        builder.setTitle(JuHeResModel.instance().getJuHeString(activity, "juhe_net_title"));
        builder.setPositiveButton(JuHeResModel.instance().getJuHeString(activity, "juhe_net_confirm"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(JuHeUtils.getJuHeNetworkStatus(activity) == JuHeConstants.JUHE_NETWORK_NONE){
                        showJuHeNetErrorDialog();
                    }
                    else {
                        // The retry goes back through doJuHeInit, so the route check and the
                        // permission check both run again. It uses the static icbJuHe kept from
                        // the first call.
                        doJuHeInit(activity, icbJuHe);
                    }
                }
            });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts an empty body to /Api/Interface/oppo with the package id as a query parameter. jch
     * gets true only when both success and data.enable_bbs are true, and false for any other
     * parsed reply or a JSON error. It reads the activity field, so that must already be set.
     */
    public void JuHeCheckShowUserCenter(final JuHeCheckCallBack jch){
        String url = JuHeConstants.SJJH_SERVER_URL+"/Api/Interface/oppo?package_id="+JuHeUtils.getJuHePackageId(activity);
        JuHeWebAction.getInstance().doJuHePostAction(url, "", new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                // A null response returns here, so jch gets no result at all, not even false.
                if(result==null){
                    return;
                }

                try {
                    JSONObject res = new JSONObject(result);
                    if (res.getBoolean("success")){
                        JSONObject resData = res.getJSONObject("data");
                        if (resData.getBoolean("enable_bbs")){
                            jch.JuHeCheckResult(true);
                        }
                        else {
                            jch.JuHeCheckResult(false);
                        }
                    }
                    else {
                        jch.JuHeCheckResult(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    jch.JuHeCheckResult(false);
                }
            }
        });

    }

    public boolean dispatchKeyEvent(Activity act, KeyEvent event) {
        return JuHeSdkContainer.getInstance().dispatchKeyEvent(act, event);
    }

    /**
     * Stores ac as the shared activity and then requests the server status. jchannelCb is called
     * only when the reply has success true. A null reply only shows a toast, and success false or
     * a parse error only logs.
     */
    public void doGetJuHeServerId(final Activity ac, final OnJuHeGetServerIdCallBack jchannelCb) {
        activity = ac;
        JuHeUtils.doJuHeRequestJuHeServerStatus(ac, new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                if(result==null){
                    Toast.makeText(ac, JuHeResModel.instance().getJuHeString(ac, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                }

                else {
                    try {
                        JSONObject res = new JSONObject(result);
                        if (res.getBoolean("success")) {
                            String serverIdJuHe = res.getJSONObject("data").optString("cp_channel_id");
                            // This also overwrites the static channelIdJuHe, so getJuHeChannelID
                            // reflects this reply from now on.
                            channelIdJuHe = res.getJSONObject("data").optString("channel_id");
                            jchannelCb.onJuHeGetServerIdSuccess(serverIdJuHe, channelIdJuHe);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Works the same as the overload above, but uses the stored activity field. Call it only after
     * something has set that field.
     */
    public void doGetJuHeServerId(final OnJuHeGetServerIdCallBack jchannelCb) {
        JuHeUtils.doJuHeRequestJuHeServerStatus(activity, new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                if(result==null){
                    Toast.makeText(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                }

                else {
                    try {
                        JSONObject res = new JSONObject(result);
                        if (res.getBoolean("success")) {
                            String serverIdJuHe = res.getJSONObject("data").optString("cp_channel_id");
                            channelIdJuHe = res.getJSONObject("data").optString("channel_id");
                            jchannelCb.onJuHeGetServerIdSuccess(serverIdJuHe, channelIdJuHe);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void doJuHeAppExit(OnJuHeAppExitCallBack jExitCb){
        JuHeSdkContainer.getInstance().doJuHeChannelAppExit(jExitCb);
    }

    /**
     * A channel login success is reported as the shared JuHeUserInfo instance, and the channel's
     * own info object is not passed on. A failure always reaches the game with code "-1". A logout
     * signal on this path is ignored.
     */
    public void doJuHeChooseServer(String jserverId, final OnJuHeLoginCallBack jlcb) {
        JuHeSdkContainer.getInstance().doJuHeChannelChooseServer(jserverId, new OnJuHeChannelLoginCallback() {
            @Override
            public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo info) {
                jlcb.onJuHeLoginSuccess(JuHeUserInfo.getInstance());
            }


            @Override
            public void onJuHeChannelLoginFailed(String code, String msg, String extraMsg) {
                jlcb.onJuHeLoginFailed("-1", msg, extraMsg);

            }

            @Override
            public void onJuHeChannelLogoutSuccess(String msg) {

            }
        });
    }

    public void doJuHeExtendsApi(int apiId, JSONObject jparam, JuHeCommonCb jhCommCb) {
        JuHeSdkContainer.getInstance().doJuHeChannelExtendsApi(apiId, jparam, jhCommCb);
    }

    public void doJuHeHideFloat() {
        JuHeSdkContainer.getInstance().doJuHeChannelHideFloat();
    }

    /**
     * Starts the init chain: route check, then permission check, then realJuHeInit. The parameter
     * shares the static field's name, which is why the field is assigned with the class name.
     * Retries from the dialog and from the permission result use that stored copy.
     */
    public void doJuHeInit(final Activity act, final OnJuHeInitCallBack icbJuHe) {
        activity = act;
        JuHeSdk.icbJuHe = icbJuHe;
        // This is set before any async work, so onRequestPermissionsResult does not start a second
        // init while this one is pending. It is cleared in realJuHeInit's success and failure
        // paths, and when the route check or the permission check fails.
        isJuHeIniting=true;
        Log.d("kxd", "doJuHeInit   1");

        //清空账户id以及账户注册时间
        JuHeStatus.instance().gameActivity = act;
        JuHeShuShuData.instance().account_id = "";
        JuHeShuShuData.instance().sdk_register_time = "";

        //网络线路检测
        JuHeConstants.initRealSJJHUrl(activity, new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                // With no route response, the in-progress flag is cleared so that a later
                // permission result can start init again, and the game gets code "-1".
                if(result==null){
                    Toast.makeText(act, JuHeResModel.instance().getJuHeString(act, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                    isJuHeIniting=false;
                    icbJuHe.onJuHeInitFailed("-1", JuHeResModel.instance().getJuHeString(act, "juhe_network_weak"), "");
                }
                else {
                        try {
                            final JSONObject res = new JSONObject(result);
                            // If the permission check returns true, init proceeds at once.
                            // Otherwise it waits until onJuHeSuccess runs. A failed check never
                            // reaches realJuHeInit, and icbJuHe gets the failure.
                            if (JuHeUtils.checkJuHePermissionExist(act, new JuHeCommonCb() {
                                @Override
                                public void onJuHeSuccess(String msg) {
                                    realJuHeInit(res, icbJuHe);
                                }

                                @Override
                                public void onJuHeFail(String error) {
                                    isJuHeIniting=false;
                                    icbJuHe.onJuHeInitFailed("-1", error, "");
                                }
                            })){
                                Log.d("kxd", "doJuHeInit   4");
                                realJuHeInit(res, icbJuHe);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("kxd", "init JSONException");
                        }
                }
            }
        });
        Log.d("kxd", "doJuHeInit   2");
    }

    /**
     * Does nothing at all when activity is null. A reply code of "0" means success. optString
     * turns a numeric 0 into "0", so both {"code":0} and {"code":"0"} succeed.
     */
    public void doJuHeInsideLogin(final OnJuHeLoginCallBack jlcb){
        if (activity!=null){

            if (!JuHeUtils.IsJuHeInstalled(activity)) {
                Log.d("kxd", "doJuHeInsideLogin   9-1");
                JuHeUtils.doJuHePostActiveData(activity);
            }

            JuHeUtils.doJuHeGetInsideLoginInfo(activity, new JuHeWebResult() {
                @Override
                public void resultJuHe(String result) {
                    if(result==null){
                        Toast.makeText(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        try {
                            JSONObject myJsonObj = new JSONObject(result);
                            if (myJsonObj.optString("code").equals("0")) {
                                jlcb.onJuHeLoginSuccess(JuHeUserInfo.getInstance());
                                // Here the notice is fetched only after a successful login.
                                // doJuHeLogin fetches it after every non-null reply.
                                JuHeUtils.doGetJuHeNotice(activity);
                            } else {
                                jlcb.onJuHeLoginFailed(myJsonObj.optString("code"), myJsonObj.optString("msg"), "");
                                Toast.makeText(activity, myJsonObj.optString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing when activity is null. Otherwise it sets the configured package id and runs the
     * channel login. The channel's user info then goes to the server, and the server's code
     * decides what lcb hears.
     */
    public void doJuHeLogin(final OnJuHeLoginCallBack lcb) {
        if (activity!=null){
            loginJuHeCb = lcb;

            // The package id from juhe_config.xml is applied before the channel login, so the
            // server login request that follows uses it.
            String packageId = JuHeXmlTools.readJuHeXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");

            getInstance().doJuHeSetNewPackageID(packageId);
            JuHeShuShuCtrl.instance().track("show_login_form", null);
            JuHeSdkContainer.getInstance().doJuHeChannelLogin(new OnJuHeChannelLoginCallback() {
                @Override
                public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo info) {
                    JuHeUtils.doGetJuHeLogininfo(activity, info, new JuHeWebResult() {
                        @Override
                        public void resultJuHe(String result) {
                            if (result == null) {
                                JuHeUtils.showJuHeToastMsg(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"));
                                return;
                            } else {
                                try {
                                    JSONObject myJsonObj = new JSONObject(result);
                                    // On code "0" it first records the HyData sdk_login event with
                                    // the account id, then the optional Adjust event.
                                    // lcb.onJuHeLoginSuccess runs last.
                                    if (myJsonObj.optString("code").equals("0")) {
                                        JSONObject param = new JSONObject();
                                        try {
                                            param.put("account_id", JuHeUserInfo.getInstance().getJuHe_userid());
                                            HyData.event("sdk_login", param);
                                        } catch (JSONException e) {
                                            // A failure to build the event parameters is thrown as
                                            // an unchecked exception, not swallowed. The success
                                            // callback below is then not reached.
                                            throw new RuntimeException(e);
                                        }

                                        String adjustEvent = JuHeXmlTools.readJuHeXmlMsg(activity, "juhe_config.xml", "Adjust_EventToken_Login");
                                        // A missing or empty Adjust_EventToken_Login entry skips
                                        // the Adjust event. Login still succeeds.
                                        if (null != adjustEvent && !adjustEvent.equals("")) {
                                            JuHeAdjustCtrl.instance().pushAdjustEvent(activity, adjustEvent);
                                        }

                                        lcb.onJuHeLoginSuccess(JuHeUserInfo.getInstance());

                                    } else if(myJsonObj.optString("code").equals("-20001")){
                                        lcb.onJuHeLoginFailed(myJsonObj.optString("code"), myJsonObj.optString("msg"), "");
                                        JuHeUtils.showJuHeWarningDialog(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_str_warning"), myJsonObj.optString("msg"), JuHeResModel.instance().getJuHeString(activity, "juhe_str_confirm"), null);
                                    }else {
                                        lcb.onJuHeLoginFailed(myJsonObj.optString("code"), myJsonObj.optString("msg"), "");
                                        JuHeUtils.showJuHeToastMsg(activity, myJsonObj.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //显示公告
                            JuHeUtils.doGetJuHeNotice(activity);
                        }
                    });
                }

                @Override
                public void onJuHeChannelLoginFailed(String code, String msg, String extraMsg) {
                    // The channel's failure code is replaced by "-1", and the notice is still
                    // fetched.
                    lcb.onJuHeLoginFailed("-1", msg, extraMsg);
                    JuHeUtils.doGetJuHeNotice(activity);
                }

                @Override
                public void onJuHeChannelLogoutSuccess(String msg) {
                    JuHeUtils.doJuHeLogout(activity, new OnJuHeLogoutCallBack() {
                        @Override
                        public void onJuHeLogoutFailed(String code) {
                            // A failed server logout is still reported to the game as a successful
                            // logout.
                            lcb.onJuHeLogoutSuccess("logout success");
                        }

                        @Override
                        public void onJuHeLogoutSuccess(String code) {
                            //显示防沉迷提示
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("kxd", "jh  logout , show agefit 0");
                                    if (ageFitTipsJuHe != null) {
                                        Log.d("kxd", "jh  logout , show agefit 1");
                                        JuHeAgeTipsModel.instance().showJuHeAgeTipsIcon(activity, ageFitTipsJuHe, new JuHeCommonCb() {
                                            @Override
                                            public void onJuHeSuccess(String msg) {
                                                Log.d("kxd", "jh  logout , show agefit 2");
                                            }

                                            @Override
                                            public void onJuHeFail(String error) {

                                            }
                                        });
                                    }
                                }
                            });

                            lcb.onJuHeLogoutSuccess("logout success");
                        }
                    });
                }
            });
        }
    }

    /**
     * Logs out of the channel first. A channel failure goes straight to logoutcb. After a channel
     * success, the server logout runs with logoutcb passed in, so the game hears the server's
     * outcome, and then the age-tips icon is shown.
     */
    public void doJuHeLogout(final OnJuHeLogoutCallBack logoutcb) {
        JuHeSdkContainer.getInstance().doJuHeChannelLogout(new OnJuHeLogoutCallBack() {
            @Override
            public void onJuHeLogoutFailed(String code) {
                logoutcb.onJuHeLogoutFailed(code);
            }

            @Override
            public void onJuHeLogoutSuccess(String code) {
                // logoutcb is handed to the server logout unchanged. This path does not call
                // logoutcb itself.
                JuHeUtils.doJuHeLogout(activity, logoutcb);
                //显示防沉迷提示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("kxd", "jh  logout , show agefit 0");
                        if (ageFitTipsJuHe != null) {
                            Log.d("kxd", "jh  logout , show agefit 1");
                            JuHeAgeTipsModel.instance().showJuHeAgeTipsIcon(activity, ageFitTipsJuHe, new JuHeCommonCb() {
                                @Override
                                public void onJuHeSuccess(String msg) {
                                    Log.d("kxd", "jh  logout , show agefit 2");
                                }

                                @Override
                                public void onJuHeFail(String error) {

                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests less than 5000 ms after the last accepted one are dropped with no callback. For
     * example, with a call accepted at t=10000, a call at 13000 is dropped because 3000 is not
     * more than 5000, a call at 15000 is also dropped because the check is strict, and one at
     * 15001 is accepted.
     */
    public void doJuHePay(final JuHePayInfo jpayinfo, final OnJuHePayCallBack pcb) {
        long now = System.currentTimeMillis();
        if (now - lastPayTime > 5000) {
            lastPayTime = now;
            // The callback and pay info are stored before any check runs, so getJuHePayCallback
            // returns this request's callback even if the order later fails.
            mJuHePcb = pcb;
            jhPayInfo = jpayinfo;

            Log.d("kxd", "doJuHePay === "+jhPayInfo.getProductId());

            // When refund_agreement is set, the refund dialog must report success before an order
            // is created. A dialog failure reaches pcb with code "-1".
            if(JuHeStatus.instance().refund_agreement){
                //拦截
                JuHeRefundModel.instance().showRefundDialog(activity, new JuHeCommonCb() {
                    @Override
                    public void onJuHeSuccess(String msg) {

                        Log.d("kxd", "doJuHePay 1 === "+jhPayInfo.getProductId());
                        JuHeUtils.doJuHeCreateOrder(activity, jhPayInfo, new OnJuHeCreateOrderCallback() {
                            @Override
                            public void onJuHeCreateOrderSuccess(final JSONObject jsonObject) {
                                if (jsonObject == null) {
                                    Toast.makeText(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.d("kxd", "doJuHePay 2 === "+jhPayInfo.getProductId());
                                    try {
                                        String paystring = jsonObject.optString("paytype");
                                        // For paytype "1", the server's order_id and product_id
                                        // replace the values in jhPayInfo. The channel is then
                                        // charged for the product id the server returned, not
                                        // necessarily the one the game passed in.
                                        if (paystring.equals("1")) {
                                            jhPayInfo.setJuHeOrderId(jsonObject.optString("order_id"));
                                            jhPayInfo.setProductId(jsonObject.optString("product_id"));
                                            Log.d("kxd", "doJuHePay 3 === "+jhPayInfo.getProductId());
                                            JuHeSdkContainer.getInstance().doJuHeChannelPay(jhPayInfo, new OnJuHePayCallBack() {
                                                @Override
                                                public void onJuHePaySuccess(String paysuccess) {
                                                    // The channel's success text is replaced with the
                                                    // localized juhe_pay_success string. The order info
                                                    // is then fetched using the server's order id.
                                                    pcb.onJuHePaySuccess(JuHeResModel.instance().getJuHeString(activity, "juhe_pay_success"));
                                                    JuHeOrderCtrl.instance().getOrderInfo(activity, jsonObject.optString("order_id"));
                                                }

                                                @Override
                                                public void onJuHePayFailed(String code, String msg, String extraMsg) {
                                                    // Every channel payment failure reaches the game as
                                                    // code "-3", with the channel's message kept.
                                                    pcb.onJuHePayFailed("-3", msg, "");
                                                }
                                            });
                                        } else if (paystring.equals("2")) {
                                        } else {
                                            // Any paytype other than "1" or "2" fails with code
                                            // "-2". This includes a missing field, which optString
                                            // reads as an empty string.
                                            pcb.onJuHePayFailed("-2", "pay type error", "");
                                            Log.d("kxd", "doJuHePay4 === ");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onJuHeCreateOrderFailed(String code, String msg, boolean cp_check) {
                                pcb.onJuHePayFailed(code, msg, "");
                                // cp_check only decides whether msg is also shown as a toast. pcb
                                // always receives the server's code and message.
                                if (cp_check)
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                Log.d("kxd", "doJuHePay3 === ");
                            }
                        });
                    }

                    @Override
                    public void onJuHeFail(String error) {
                        Log.d("kxd", "doJuHePayFail === ");
                        pcb.onJuHePayFailed("-1", error, "");
                    }
                });
                Log.d("kxd", "doJuHePay2 === ");
            } else {
                // Without the refund agreement it follows the same order and pay steps, with the
                // same codes "-2" and "-3", just without the refund dialog or the extra logging.
                JuHeUtils.doJuHeCreateOrder(activity, jhPayInfo, new OnJuHeCreateOrderCallback() {
                    @Override
                    public void onJuHeCreateOrderSuccess(final JSONObject jsonObject) {
                        if (jsonObject == null) {
                            Toast.makeText(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_network_weak"), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                String paystring = jsonObject.optString("paytype");
                                if (paystring.equals("1")) {
                                    jhPayInfo.setJuHeOrderId(jsonObject.optString("order_id"));
                                    jhPayInfo.setProductId(jsonObject.optString("product_id"));
                                    JuHeSdkContainer.getInstance().doJuHeChannelPay(jhPayInfo, new OnJuHePayCallBack() {
                                        @Override
                                        public void onJuHePaySuccess(String paysuccess) {
                                            pcb.onJuHePaySuccess(JuHeResModel.instance().getJuHeString(activity, "juhe_pay_success"));
                                            JuHeOrderCtrl.instance().getOrderInfo(activity, jsonObject.optString("order_id"));
                                        }

                                        @Override
                                        public void onJuHePayFailed(String code, String msg, String extraMsg) {
                                            pcb.onJuHePayFailed("-3", msg, "");
                                        }
                                    });
                                } else if (paystring.equals("2")) {
                                } else {
                                    pcb.onJuHePayFailed("-2", "pay type error", "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onJuHeCreateOrderFailed(String code, String msg, boolean cp_check) {
                        // Works as in the refund branch: pcb always gets the server's code and
                        // message, and a toast appears only when cp_check is true.
                        pcb.onJuHePayFailed(code, msg, "");
                        if (cp_check)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public void doJuHeSendH5LoadingData(Context pContext, String pDataAccount, String pDataGameAreaName,
                                        String pDataRoleName, String pRoleId){
        JuHeUtils.doJuHeSendH5LoadingData(pContext,pDataAccount,pDataGameAreaName,pDataRoleName,pRoleId);
    }

    public void doJuHeSetNewPackageID(String newPackageId) {
        JuHeUtils.setJuHePackageId(newPackageId);
    }

    //设置新的渠道版本参数
    public void doJuHeSetNewParams(String newPackageId, String newJuHeAppId, String newJuHeAppSecret) {
        // Passes the package id, app id and secret to JuHeUtils together in one call.
        JuHeUtils.setJuHePackageIdAndSecret(newPackageId, newJuHeAppId, newJuHeAppSecret);
    }

    public void doJuHeShowFloat() {
        JuHeSdkContainer.getInstance().doJuHeChannelShowFloat();
    }

    /**
     * The parameter hides the field. The float view is shown for the given activity, and the
     * stored activity field stays unchanged.
     */
    public void doJuHeShowFloat(Activity activity) {
        JuHeSdkContainer.getInstance().doJuHeChannelShowFloat(activity);
    }

    public void doJuHeShowGameCenter() {
        JuHeSdkContainer.getInstance().doJuHeChannelShowGameCenter();
    }

    /**
     * Sets the HyData role id and rewrites the super properties from JuHeStatus.channel_id and the
     * configured app id. It then reports the data to the server and to the channel, in that order.
     */
    public void doJuHeSubmitGameData(JuHeGameData jgameData, String eventType) {
        HyData.setRoleId(jgameData.getRoleId());

        try {

            Log.d("kxd","after setRoleId 1, super = " + HyData.getSuperProperty());
            JSONObject params = new JSONObject();
            params.put("channel_id", JuHeStatus.instance().channel_id);
            params.put("game_id", JuHeAppInfo.instance().getJuHeAppId(activity));
            HyData.setSuperProperty(params);
            //super params设置后马上读取属性看看是否成功了
            Log.d("kxd","after setRoleId 2, super = " + HyData.getSuperProperty());
        } catch (JSONException e) {
            // A failure to build the super properties is thrown as an unchecked exception. In that
            // case neither the server nor the channel receives the game data.
            throw new RuntimeException(e);
        }

        JuHeUtils.doJuHeSubmitGameData(activity, jgameData, eventType);
        JuHeSdkContainer.getInstance().doJuHeChannelSubmitGameData(jgameData, eventType);


        // Only the JUHE_DATA_ROLE_LOGIN event hides the age-tips icon. A logout or
        // showJuHeAgeFitView can show it again.
        if (eventType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)){
            //隐藏防沉迷提示
            JuHeAgeTipsModel.instance().hideJuHeAgeTipsIcon(activity);
        }
    }

    /**
     * Collects device, app and network details into query parameters, encodes them into the
     * /api/security/activity_param URL and posts an empty body. The raw response goes to cb. idfa,
     * idfv and uuid are always sent empty, and platform is always sent as "2".
     */
    public void getJuHeActiveConfiguration(Activity act, JuHeWebResult cb){
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_id", JuHeUtils.getJuHePackageId(act));
        params.put("bundleid", JuHeUtils.getJuHeBundleId(act));
        params.put("idfa", "");
        params.put("idfv", "");
        params.put("uuid", "");
        params.put("imei", JuHeDeviceInfo.getJuHeDeviceID(act));
        params.put("mac", JuHeDeviceInfo.getJuHeMacAddr(act));
        params.put("platform", "2");
        params.put("version", JuHeDeviceInfo.getJuHeSystemVersion());
        params.put("device_name", JuHeDeviceInfo.getJuHeDeviceModel());
        params.put("device_user_name", JuHeDeviceInfo.getJuHeDeviceUserName());
        params.put("app_name", JuHeUtils.getJuHeAppName(act));
        params.put("app_version", JuHeUtils.getJuHeAppVersionCode(act));
        params.put("app_build_version", JuHeUtils.getJuHeAppVersionName(act));
        params.put("sdk_version", JuHeUtils.getJuHeSdkVersion());
        params.put("channel_version", JuHeSdkContainer.getInstance().getJuHeChannelSdkVersion());
        params.put("net_isp", JuHeUtils.getJuHeNetIsp(act));
        params.put("net_status", JuHeUtils.getJuHeNetworkStatus(act));
        params.put("wifi_ssid", JuHeUtils.getJuHeWifiSSID(act));
        String paramsStr = JuHeWebParamsTools.paramEncode(params);
        String url = JuHeConstants.SJJH_SERVER_URL + "/api/security/activity_param?" + paramsStr;
        JuHeWebAction.getInstance().doJuHePostAction(url, "", cb);
    }

    /**
     * Returns the static value, which is "0" until an init or server-id reply stores a channel id.
     */
    public String getJuHeChannelID(){
        return channelIdJuHe;
    }

    public Activity getJuHeCurrentActivity() {
        return activity;
    }

    /**
     * Returns the callback from the last accepted doJuHePay call, or null if there has been none
     * yet.
     */
    public OnJuHePayCallBack getJuHePayCallback() {
        return mJuHePcb;
    }

    /**
     * Returns the callback from the last doJuHeLogin call that ran with a non-null activity.
     */
    public OnJuHeLoginCallBack getLoginCb() {
        return loginJuHeCb;
    }

    /**
     * Does nothing when no activity has been set yet.
     */
    public void hideJuHeAgeFitView()
    {
        if (activity == null)
            return;

        JuHeAgeTipsModel.instance().hideJuHeAgeTipsIcon(activity);
    }

    /**
     * Requests 322 and 323 go to the privacy model as well. The container receives every result,
     * including those two.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 322 || requestCode == 323) {
            JuHePrivacyModel.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        JuHeSdkContainer.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed(Activity ac) {
        JuHeSdkContainer.getInstance().onBackPressed(ac);
    }

    /**
     * Call this before login or pay. It sets the shared activity those flows need and exposes it
     * through JuHeStatus before the container's own onCreate runs.
     */
    public void onCreate(Activity ac) {
        activity = ac;
        JuHeStatus.instance().gameActivity = activity;

        JuHeSdkContainer.getInstance().onCreate(activity);
    }

    public void onDestroy(Activity ac) {
        JuHeSdkContainer.getInstance().onDestroy(ac);
    }

    public void onNewIntent(Intent ai) {
        JuHeSdkContainer.getInstance().onNewIntent(ai);
    }

    /**
     * The container is paused first, then the JuHeUtils pause hook runs. onResume calls the same
     * two in the same order.
     */
    public void onPause(Activity ac) {
        JuHeSdkContainer.getInstance().onPause(ac);
        JuHeUtils.onPause(ac);
    }

    /**
     * A requestCode of 39 with at least one result goes only to the privacy model, and the
     * container is not notified. Any other result, including 39 with an empty grantResults, may
     * restart init and is then passed to the container.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        //权限申请
        Log.e("kxd", "requestCode = "+requestCode + ", permissions.num = "+permissions.length+", grantResults.num = "+grantResults.length);
        if(requestCode == 39 && grantResults.length>0) {
            JuHePrivacyModel.getInstance().onRequestPermissionsResult(requestCode, permissions,grantResults);
        } else {
            //onCreat之前申请未权限的第一次init, 此处回调给init
            Log.e("kxd", "requestCode2 = "+requestCode);
            // Init restarts only when a callback was stored, no init is pending and none has
            // completed. If doJuHeInit was never called, icbJuHe is null and nothing restarts.
            if(!isJuHeIniting && icbJuHe != null && !isJuHeInited) {
                doJuHeInit(activity, icbJuHe);
            }
            Log.e("kxd", "start channel onRequestPermissionsResult = "+requestCode);
            JuHeSdkContainer.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        Log.e("kxd", "requestCode3 = "+requestCode);
    }

    public void onRestart(Activity ac) {
        JuHeSdkContainer.getInstance().onRestart(ac);
    }

    /**
     * The container resumes first, then the JuHeUtils resume hook runs.
     */
    public void onResume(Activity ac) {
        JuHeSdkContainer.getInstance().onResume(ac);
        JuHeUtils.onResume(ac);
    }

    public void onStart(Activity ac) {
        JuHeSdkContainer.getInstance().onStart(ac);
    }

    public void onStop(Activity ac) {
        JuHeSdkContainer.getInstance().onStop(ac);
    }

    /**
     * Returns silently until both an activity and the age tips from a successful init exist. The
     * success and failure results of showing the icon are ignored.
     */
    public void showJuHeAgeFitView()
    {

        if (activity == null || ageFitTipsJuHe == null)
            return;

        JuHeAgeTipsModel.instance().showJuHeAgeTipsIcon(activity, ageFitTipsJuHe, new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String msg) {

            }

            @Override
            public void onJuHeFail(String error) {

            }
        });
    }

}
