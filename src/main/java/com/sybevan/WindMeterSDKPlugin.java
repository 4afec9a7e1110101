/*
 * Exposes a wind meter sensor to a Cordova web app. initialize registers a headset-plug receiver
 * and resumes the sensor singleton. Plug events forward the headset state to the sensor once
 * record-audio and fine-location permissions are held, asking for them otherwise, and readings
 * then arrive through onValueChanged. JavaScript turns output on and off with the startListening
 * and stopListening actions; while listening, each reading goes out as a JSON result on the
 * callback kept from startListening.
 */
package com.sybevan;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;
import com.braravio.windmeter.sensor_sdk.sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.sdk.HeadphonesReceiver;
import com.braravio.windmeter.sensor_sdk.sdk.IHeadphonesStateListener;
import com.braravio.windmeter.sensor_sdk.sdk.WFConfig;
import com.braravio.windmeter.sensor_sdk.sdk.WFSensor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindMeterSDKPlugin extends CordovaPlugin implements IHeadphonesStateListener, WFSensor.OnValueChangedListener {

    private static final String TAG = "WindMeterSDKPlugin";
    private Activity activity;
    private Context context;
    private PluginResult result;
    private static final String HEADSET_ACTION = "android.intent.action.HEADSET_PLUG";
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int AUDIO_REQ_CODE = 0;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private Boolean isSensorConnected = false;
    private Boolean isListening = false;
    private CallbackContext listenerCallback;
    private BroadcastReceiver mHeadphonesReceiver;
    /**
     * Kept so that a permission grant arriving later can forward the plug state that triggered the
     * request.
     */
    private HeadsetState lastHeadsetState;

    @Override
    public void onHeadphonesStateChanged(HeadsetState headsetState) {
        // An unplug only updates this field and the connected flag; nothing is sent to the sensor.
        lastHeadsetState = headsetState;
        isSensorConnected = headsetState.isPluggedIn();
        if (isSensorConnected) {
            if (cordova.hasPermission(AUDIO) && cordova.hasPermission(FINE_LOCATION)){
                WFSensor.getInstance(this.activity).onHeadphonesStateChanged(headsetState);
                WFSensor.getInstance(this.activity).setOnValueChangedListener(this);
            } else {
                // The reply comes back in onRequestPermissionResult under AUDIO_REQ_CODE, which
                // then does what the branch above would have done.
                getReadPermission(AUDIO_REQ_CODE);
            }
        }
    }

    protected void getReadPermission(int requestCode) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION};
        this.cordova.requestPermissions(this, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Stops at the first denial; if any permission is refused, nothing is forwarded. An empty
        // grantResults array counts as all granted.
        boolean anyDenied = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "AUDIO permission denied :( ");
                anyDenied = true;
                break;
            }
        }
        if (!anyDenied) {
            switch (requestCode) {
                case AUDIO_REQ_CODE:
                    Log.d(TAG, "AUDIO permission granted :) ");
                    // The permissions were asked for on a plug event, whose state reaches the sensor now.
                    WFSensor.getInstance(this.activity).onHeadphonesStateChanged(lastHeadsetState);
                    WFSensor.getInstance(this.activity).setOnValueChangedListener(this);
                    break;
                default:
                    //do nothing
            }
        }
    }

    @Override
    public void onValueChanged(final AnemometerObservation anemometerObservation) {
        // Results are built and sent on the UI thread, whichever thread delivers the reading.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plug event also registers this listener, so this check is what keeps readings
                // from reaching JavaScript before startListening or after stopListening.
                // listenerCallback is always set whenever isListening is true.
                if(isListening){
                    JSONObject response = new JSONObject();
                    try {
                        // statusCode is 0 while the last headset state was plugged in, and 1
                        // otherwise.
                        if(isSensorConnected){
                            response.put("statusCode", 0);
                        }else{
                            response.put("statusCode", 1);
                        }
                        response.put("rpm", anemometerObservation.getRpm());
                        response.put("windSpeed", anemometerObservation.getWindSpeed());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    result = new PluginResult(PluginResult.Status.OK, response);
                    // Keeping the callback lets the same JavaScript success callback receive every
                    // later reading, not just the first.
                    result.setKeepCallback(true);
                    listenerCallback.sendPluginResult(result);
                }
            }
        });
    }

    @Override
    public void onError(String message) {
        Log.d("ERROR: ", message);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.activity = cordova.getActivity();
        this.context = cordova.getActivity().getApplicationContext();
        // The receiver calls back into onHeadphonesStateChanged, and onDestroy unregisters it, so
        // the two calls must stay paired.
        mHeadphonesReceiver = new HeadphonesReceiver(this);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity.registerReceiver(mHeadphonesReceiver, new IntentFilter(HEADSET_ACTION));
        WFConfig.getAnoConfig(context);
        WFSensor.getInstance(this.activity).onResume();
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(mHeadphonesReceiver);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every action returns true, but only these two strings do anything. startListening sends
        // no immediate result; it leaves its callback open for readings.
        if (action.equals("startListening")) {
            this.listenerCallback = callbackContext;
            this.isListening = true;
            WFSensor.getInstance(this.activity).setOnValueChangedListener(this);
        }else if(action.equals("stopListening")){
            this.isListening = false;
            WFSensor.getInstance(this.activity).setOnValueChangedListener(null);
            PluginResult result = new PluginResult(PluginResult.Status.OK, "OK");
            callbackContext.sendPluginResult(result);
        }
        return true;
    }
}
