/*
 * Robolectric checks of device-admin provisioning and the generated view bindings. Sending
 * provisioning-complete to BasicDeviceAdminReceiver should name the profile and enable it, as
 * recorded by ShadowProvisioningPolicyManager. The binding test inflates each binding through its
 * static inflate method. It then confirms that every public view field is the very view found by
 * its id under the root.
 */
package com.melreza.qbitservice;

import static org.junit.Assert.*;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.melreza.qbitservice.databinding.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowProvisioningPolicyManager.class)
public class ProvisioningAndBindingTest extends AgentTestBase
{
    @Test
    public void provisionedProfileIsNamedAndEnabled()
    {
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE)
                .setClass(app, BasicDeviceAdminReceiver.class));
        idle();
        assertEquals("some profile name", ShadowProvisioningPolicyManager.profileName);
        assertEquals(new ComponentName(app, BasicDeviceAdminReceiver.class), ShadowProvisioningPolicyManager.enabledBy);
    }

    @Test
    public void eachBindingBindsItsLayout() throws Exception
    {
        // The inflater is taken from a live activity, so layouts inflate with that activity's
        // context and theme.
        LayoutInflater inflater = Robolectric.buildActivity(ActivateCodeActivity.class).setup().get().getLayoutInflater();
        Class<?>[] bindings = {ActivityActivateCodeBinding.class, ActivityBeaconListBinding.class,
                ActivityProvisionManagedProfileBinding.class, BeaconlistRowBinding.class, MainBinding.class,
                PopupProximitywarningBinding.class, PopupRequestpermhelpBinding.class, PrivacypolicyBinding.class,
                PrivacypolicydialogBinding.class, RequestpermissionsBinding.class, SplashpermissionsBinding.class};
        for (Class<?> bindingClass : bindings)
        {
            // inflate(LayoutInflater) is static, so invoke receives null as its target.
            ViewBinding binding = (ViewBinding) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            View root = binding.getRoot();
            for (Field field : bindingClass.getFields())
            {
                // Only instance fields hold view references, so static members are skipped.
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                View view = (View) field.get(binding);
                // assertSame requires the identical object. A field bound to another view with the
                // same id therefore fails, naming the class and the field.
                assertSame(bindingClass.getSimpleName() + "." + field.getName(), view, root.findViewById(view.getId()));
            }
        }
    }
}
