/*
 * Alerts the user when beacons come close and lets them dismiss the alert or mute those beacons.
 * Each show call plays a ping and vibrates, but launches the activity only when no warning is open
 * or opening. State is static and shared: isWarningOpening covers the gap between startActivity
 * and onCreate, beaconProximityWarning holds the live instance, and alertBeacons holds the beacons
 * the mute choice applies to. Both buttons and onDestroy clear the flags and the instance
 * reference so the next show can launch again.
 */
package com.melreza.qbitservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class BeaconProximityWarning extends AppCompatActivity {
    private static final String TAG = BeaconProximityWarning.class.getSimpleName();
    private static boolean isWarningOpen = false;
    private static boolean isWarningOpening = false;
    private static BeaconProximityWarning beaconProximityWarning = null;
    private static ArrayList<BeaconState> alertBeacons = new ArrayList<BeaconState>();

    /**
     * Clears only the two flags; the instance reference, which isOpen also checks, is left as it
     * is.
     */
    public static void resetFlags()
    {
        isWarningOpening = false;
        isWarningOpen = false;
    }

    /**
     * Returns true, meaning do not launch, whenever Dashboard.dashboard is null. Otherwise a live
     * instance or a launch in flight counts as open; isWarningOpen is not consulted.
     */
    private static boolean isOpen()
    {
        //Never show the message if the dashboard has not started yet
        if (Dashboard.dashboard == null)
            return true;
        return (beaconProximityWarning != null || isWarningOpening);
    }

    // Launches the Proximity Warning activity
    // Plays the ping
    protected static void show(Context context, ArrayList<BeaconState> beaconStateEntered) {
        if (!isOpen())
        {
            // Set before startActivity so that beacons ranged again before onCreate do not launch
            // a second warning.
            isWarningOpening = true;
            try {
                // Start Proximity Warning activity
                Intent intent = new Intent(context, BeaconProximityWarning.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The list is replaced only on a new launch. Beacons that enter while a warning is
                // already up are not added, so a mute choice does not apply to them.
                alertBeacons = beaconStateEntered;
            }
            catch (Exception e)
            {
                //Swallow
            }
        }
        // Runs even when a warning is already up, so each show call sounds and vibrates.
        playPing(context);
    }

    /**
     * Non-null while a ping is playing. It is released and cleared on completion, so overlapping
     * calls skip the sound but still vibrate.
     */
    private static MediaPlayer mp;

    public static void playPing(Context context)
    {
        if (mp == null) {
            try {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();

                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                float curVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
                // Plays at the ring stream's fraction of its maximum; for example, ring level 5 of
                // 7 gives about 0.71 on both channels.
                float leftVolume = curVolume / maxVolume;
                float rightVolume = curVolume / maxVolume;

                mp = MediaPlayer.create(context, R.raw.ping, audioAttributes, 0);
                mp.setVolume(leftVolume, rightVolume);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

                // Releasing the player and clearing the static field is what lets the next ping
                // create a new player.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp.isPlaying())
                            mp.stop();
                        mp.reset();
                        mp.release();
                        BeaconProximityWarning.mp = null;
                    }
                });
                // create() hands back a prepared player, so onPrepared never comes
                mp.start();
            }
            catch (Exception e)
            {
                // Unable to play ping.
            }
        }
        try {
            // VibrationEffect exists from API 26. Older versions use the plain millisecond
            // overload, here 200 ms rather than 300 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//deprecated in API 26
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            }
        } catch (Exception e) {
            //swallow
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the live instance and turns the pending launch into an open one.
        beaconProximityWarning = this;
        isWarningOpening = false;
        isWarningOpen = true;

        setContentView(R.layout.popup_proximitywarning);

        Utils.keepScreenOnWhileDebugging(this);
    }

    public void btnOk_onClick(View v) {
        isWarningOpen = false;
        isWarningOpening = false;
        finish();
        beaconProximityWarning = null;
    }

    public void btnMute_onClick(View v) {
        // Indices 0 to 2 map to mute durations; the last entry, Cancel, only closes the warning.
        final String[] muteOptions = new String[]{"10 minutes", "30 minutes", "Forever", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mute for...");
        builder.setItems(muteOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // muteUntil is an absolute time in epoch milliseconds, so 10 minutes is now plus
                // 600,000.
                if (item < muteOptions.length - 1) {
                    long now = System.currentTimeMillis();
                    for (BeaconState beaconState : alertBeacons) {
                        //Set the muteUntil timestamp on the alert beacons.
                        if (item == 0)  //10 minutes
                            beaconState.muteUntil = now + (10 * 60 * 1000);
                        else if (item == 1) //30 minutes
                            beaconState.muteUntil = now + (30 * 60 * 1000);
                        else if (item == 2) //forever
                            beaconState.muteUntil = -1;
                        //Notify server
                        Config.commAsyncTask.send(BeaconService.context, 146,
                                beaconState.id + "," + beaconState.muteUntil, true);
                    }
                }
                // The warning closes for every choice, Cancel included.
                isWarningOpen = false;
                isWarningOpening = false;
                finish();
                beaconProximityWarning = null;
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also reset here, since the activity can be destroyed without either button being
        // pressed; a newer warning that is already up keeps its flags.
        if (beaconProximityWarning == this) {
            isWarningOpen = false;
            isWarningOpening = false;
            beaconProximityWarning = null;
        }
        Log.d(TAG, "destroyed.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "stopped.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "resumed.");

        Utils.keepScreenOnWhileDebugging(this);
    }
}
