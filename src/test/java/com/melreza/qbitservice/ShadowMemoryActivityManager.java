/*
 * Lets the app read per-process memory figures while running under Robolectric.
 */
package com.melreza.qbitservice;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's activity manager, with the per-process memory figures that Android gives and it
 * lacks.
 */
@Implements(ActivityManager.class)
public class ShadowMemoryActivityManager extends ShadowActivityManager
{
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
    {
        // Returns one new MemoryInfo per pid, in the same order, with every figure zero. An empty
        // pid array gives an empty result.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++)
            infos[i] = new Debug.MemoryInfo();
        return infos;
    }
}
