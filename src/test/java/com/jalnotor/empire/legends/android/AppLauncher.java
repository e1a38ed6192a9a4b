package com.jalnotor.empire.legends.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.GameServer;

/**
 * The start of the app under Robolectric, its host here; not part of the test run:
 *   mvn -q test -Dtest=AppLauncher -Dcharacters=example/characters.json
 * Starts the account server stand-in (accounts from -Daccounts, stubs/standin/accounts.json by
 * default), stores the characters of -Dcharacters as an earlier run of the app would have, starts
 * the launcher activity of the manifest and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(0, System.getProperty("accounts", "stubs/standin/accounts.json")).useAsProxy();
        Context context = RuntimeEnvironment.getApplication();

        String characters = System.getProperty("characters");
        if (characters != null) {
            String json = new String(Files.readAllBytes(Paths.get(characters)), StandardCharsets.UTF_8);
            context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("characters", json).commit();
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(start, launch).setup().get();

        System.out.println("== " + start.getSimpleName() + " ==");
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.charactersListview);
        System.out.println("Characters (" + list.getAdapter().getCount() + "):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.characterInfoName)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.characterInfoTitle)).getText());
        }
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            entries.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        System.out.println("Menu: " + entries);

        server.stop();
    }
}
