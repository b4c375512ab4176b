/*
 * Runs the app once and prints what it shows, without asserting anything: it sets the managed
 * configuration, launches the dashboard, lets a second pass, then prints the visible dashboard
 * text and each message the server recorded.
 */
package com.melreza.qbitservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app on its host, Robolectric: mvn -q test -Dtest=StartApp -Dcode=12345
 * The stand-in server serves stubs/server on a free local port; the managed configuration points
 * the app at it with the given activation code.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AgentTestBase
{
    @Override
    protected Path serverFolder()
    {
        return Paths.get("stubs", "server");
    }

    @Test
    public void start() throws Exception
    {
        // Without -Dcode, the activation code is the empty string.
        managedConfig(System.getProperty("code", ""), server.url(), false);
        Dashboard dashboard = launchDashboard().get();
        runStartedServices();
        // The real sleep gives other threads time to reach the server; idleFor then runs
        // main-thread tasks that fall due within the next second.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== Dashboard");
        print(dashboard.findViewById(android.R.id.content));
        System.out.println("== Messages the server received");
        server.messages.forEach(System.out::println);
        if (server.messages.isEmpty())
            System.out.println("(none)");
    }

    /**
     * Walks the views depth first and prints the text of every TextView that has text; a view that
     * is not VISIBLE is skipped with all its children.
     */
    private static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
