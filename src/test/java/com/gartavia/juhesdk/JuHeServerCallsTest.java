/*
 * Checks that JuHeSdk's server-backed calls reach JuHeServerStub with the current package and that
 * the SDK passes back the server's answers. Each test first runs initJuHe from the shared base.
 * Several tests then switch the package with doJuHeSetNewPackageID and check that later answers
 * follow the new package.
 */
package com.gartavia.juhesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.hydata.HyData;

import org.json.JSONObject;
import org.junit.Test;

public class JuHeServerCallsTest extends JuHeSdkTestBase {

    @Test
    public void serverIdComesFromServerForTheCurrentPackage() throws Exception {
        initJuHe();
        // Package 2001 is answered with server "s101" on channel "7". After switching to 2002, the
        // overload without an activity must give "s202" on channel "9", and the SDK keeps 9 as its
        // channel id.
        JuHeSdk.getInstance().doGetJuHeServerId(activity, answers);
        assertEquals("s101|7", waitFor("onJuHeGetServerIdSuccess"));

        JuHeSdk.getInstance().doJuHeSetNewPackageID("2002");
        JuHeSdk.getInstance().doGetJuHeServerId(answers);
        assertEquals("s202|9", waitFor("onJuHeGetServerIdSuccess"));
        assertEquals("9", JuHeSdk.getInstance().getJuHeChannelID());
    }

    @Test
    public void userCentreShowsOnlyForPackagesWithBbs() throws Exception {
        initJuHe();
        // The answer follows the package's enable_bbs flag: true for the starting package and
        // false once 2002 is set.
        JuHeSdk.getInstance().JuHeCheckShowUserCenter(answers);
        assertEquals("true", waitFor("JuHeCheckResult"));

        JuHeSdk.getInstance().doJuHeSetNewPackageID("2002");
        JuHeSdk.getInstance().JuHeCheckShowUserCenter(answers);
        assertEquals("false", waitFor("JuHeCheckResult"));
    }

    @Test
    public void newParamsSignLaterRequestsAndAWrongSecretIsRefused() throws Exception {
        // The params are set before init, so the init request already carries package 3001, app id
        // 1002 and a sign made with that secret, and the server answers with server id "s301".
        JuHeSdk.getInstance().doJuHeSetNewParams("3001", "1002", "juhe_secret_1002");
        assertEquals("s301", initJuHe().getString("serverid"));

        // Same package and app id, but a different secret, so the MD5 sign no longer matches and
        // the server refuses with 40002.
        JuHeSdk.getInstance().doJuHeSetNewParams("3001", "1002", "juhe_secret_1001");
        // doJuHeInit is called directly because initJuHe would wait for a success that never
        // comes.
        JuHeSdk.getInstance().doJuHeInit(activity, answers);
        assertEquals("40002|sign error", waitFor("onJuHeInitFailed"));
    }

    @Test
    public void roleLoginReachesServerAndHidesAgeTips() throws Exception {
        initJuHe();
        JuHeSdk.getInstance().showJuHeAgeFitView();
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.juhe_age_tips));

        JuHeSdk.getInstance().doJuHeSubmitGameData(new JuHeGameData("r1", "Hero", "12", "s101"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.juhe_age_tips));
        // The channel id 7 from init has reached the analytics super properties by the time of
        // role login.
        assertEquals("7", HyData.getSuperProperty().getString("channel_id"));
        // RECEIVED keeps role requests from earlier tests, so the wait also requires role_id r1
        // before the newest one is read.
        waitUntil(() -> lastReceived("/api/role") != null && lastReceived("/api/role").optString("role_id").equals("r1"));
        JSONObject role = lastReceived("/api/role");
        assertEquals("Hero|12|s101|role_login", role.getString("role_name") + "|" + role.getString("role_level")
                + "|" + role.getString("server_id") + "|" + role.getString("event_type"));
    }

    @Test
    public void h5LoadingDataReachesServer() throws Exception {
        initJuHe();
        JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, "acc1", "Area 1", "Hero", "r1");
        waitUntil(() -> lastReceived("/api/h5_loading") != null && lastReceived("/api/h5_loading").optString("account").equals("acc1"));
        JSONObject h5 = lastReceived("/api/h5_loading");
        assertEquals("Area 1|Hero|r1", h5.getString("area_name") + "|" + h5.getString("role_name") + "|" + h5.getString("role_id"));
    }

    @Test
    public void activeConfigurationAnswersFromTheQuery() throws Exception {
        initJuHe();
        JuHeSdk.getInstance().getJuHeActiveConfiguration(activity, answers);
        // The server echoes the query it received plus the package's channel id, so these fields
        // show what the SDK sent: package 2001, platform 2 and app version 1, with channel 7 added
        // by the server.
        JSONObject data = new JSONObject(waitFor("resultJuHe")).getJSONObject("data");
        assertEquals("2001|2|1|7", data.getString("package_id") + "|" + data.getString("platform")
                + "|" + data.getString("app_version") + "|" + data.getString("channel_id"));
    }
}
