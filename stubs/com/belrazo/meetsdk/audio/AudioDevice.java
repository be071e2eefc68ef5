// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

/**
 * The audio routing of a call: speaker or earpiece, Bluetooth SCO, and the proximity sensor that
 * is handed to the given listener while audio is joined.
 */
public class AudioDevice {
    public interface ScoStateListener {
        void onScoStateChanged(int state);
    }

    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final boolean routingDefault;
    private final boolean tablet;
    private SensorEventListener proximityListener;
    private ScoStateListener scoStateListener;
    private boolean routingEnabled;
    private boolean speakerOn;
    private boolean released;

    public AudioDevice(Context context, boolean routingEnabled, boolean tablet) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.routingDefault = routingEnabled;
        this.routingEnabled = routingEnabled;
        this.tablet = tablet;
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public void setProximityListener(SensorEventListener listener) {
        unregisterProximity();
        proximityListener = listener;
        // a tablet is not held to the ear, so its proximity sensor is not used
        if (listener != null && !tablet && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor != null) {
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void setScoStateListener(ScoStateListener listener) {
        scoStateListener = listener;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setRoutingEnabled(boolean enabled) {
        routingEnabled = enabled;
    }

    public boolean isRoutingEnabled() {
        return routingEnabled;
    }

    /** Routes audio to a Bluetooth headset (when routing is enabled). */
    public void setScoOn(boolean on) {
        if (!routingEnabled || audioManager == null) {
            return;
        }
        if (on) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
        if (scoStateListener != null) {
            scoStateListener.onScoStateChanged(on ? AudioManager.SCO_AUDIO_STATE_CONNECTED
                    : AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        }
    }

    /** Stops routing: SCO off, speaker off, normal mode. */
    public void stop() {
        setScoOn(false);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        speakerOn = false;
        routingEnabled = routingDefault;
    }

    /** Stops routing and lets go of the proximity sensor. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        stop();
        unregisterProximity();
        proximityListener = null;
        scoStateListener = null;
    }

    private void unregisterProximity() {
        if (proximityListener != null && sensorManager != null) {
            sensorManager.unregisterListener(proximityListener);
        }
    }
}
