/*
 * Finishes managed-profile setup. When the system reports that profile provisioning is complete,
 * it names the new profile and enables it. This receiver's own component is the admin identity
 * that DevicePolicyManager requires for both calls.
 */
package com.melreza.qbitservice;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BasicDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onProfileProvisioningComplete(Context  context, Intent intent) {

        DevicePolicyManager manager =
                (DevicePolicyManager) context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context.getApplicationContext(), BasicDeviceAdminReceiver.class);

        manager.setProfileName(componentName, "some profile name");
        manager.setProfileEnabled(componentName);
    }
}
