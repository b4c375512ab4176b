/*
 * Keeps, in static fields, the last profile name and the enabling admin passed to the device
 * policy manager, so a test can read them back; being static, they are shared by every instance.
 */
package com.melreza.qbitservice;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's device policy manager, keeping the profile's name and enabled state, which it
 * does not.
 */
@Implements(DevicePolicyManager.class)
public class ShadowProvisioningPolicyManager extends ShadowDevicePolicyManager
{
    static String profileName;
    static ComponentName enabledBy;

    @Implementation
    protected void setProfileName(ComponentName admin, String name)
    {
        // The admin argument is not kept, and a later call overwrites the name.
        profileName = name;
    }

    @Implementation
    protected void setProfileEnabled(ComponentName admin)
    {
        enabledBy = admin;
    }
}
