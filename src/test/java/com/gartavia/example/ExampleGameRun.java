/*
 * Plays the example game in one Robolectric test. It grants location, starts JuHeServerStub at the
 * URL read from the JuHe_Server_Url tag of juhe_config.xml, and builds the activity. It then calls
 * login, enterGame, buyGold and logout, waiting after each step for the running total of answers.
 */
package com.gartavia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.gartavia.server.JuHeServerStub;
import com.gartavia.utils.JuHeXmlTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric against the stand-in JuHe server:
 * mvn -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void run() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JuHeServerStub.start(JuHeXmlTools.readJuHeXmlMsg(RuntimeEnvironment.getApplication(), "juhe_config.xml", "JuHe_Server_Url"));
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();
        // The counts are cumulative: init gives 1, login 2, the role print and the pay answer 4,
        // logout 5. awaitAnswers never fails, so a shortfall shows only in the printed lines.
        awaitAnswers(game, 1);
        game.login();
        awaitAnswers(game, 2);
        game.enterGame();
        game.buyGold();
        awaitAnswers(game, 4);
        game.logout();
        awaitAnswers(game, 5);
        controller.pause().stop().destroy();
    }

    private static void awaitAnswers(ExampleGameActivity game, int count) throws InterruptedException {
        // The wait is at most 1000 rounds of 10 ms, about ten seconds. Each round drains the
        // paused main looper, so callbacks posted from worker threads can run.
        for (int i = 0; i < 1000 && game.answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
