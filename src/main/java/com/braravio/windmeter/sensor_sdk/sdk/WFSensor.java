/*
 * Turns open/close values from a headset-jack anemometer into wind observations that carry
 * location, heading and device data. When a headset with a microphone is plugged in, listening
 * starts: a looping tone plays at maximum music volume, GPS and network location updates and
 * accelerometer and magnetometer listeners are registered, and the anemometer interface starts
 * listening with this object as its callback. Each value passed to openClosedChangedWithValue is
 * scaled to rpm, converted to speed with coefficients from shared preferences, and averaged over
 * rolling windows. The result is then packaged with the latest location and orientation and handed
 * to the registered listener. One process-wide instance holds all of this state.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * This is the main class to get wind speed data from the sensor.
 * Use {@link #getInstance(Activity)} method to init a class instance.
 */
public class WFSensor implements IHeadphonesStateListener, LocationListener, SensorEventListener {

    private int mProgressCounter;
    /**
     * Guards startListener and stopListener so registrations are never added twice or removed when
     * absent; onResume also re-registers only while this is true.
     */
    private boolean mIsListening;
    private MediaPlayer mPlayer;
    /**
     * Saved by playTone before the volume is maximized, so that stopTone can put the music stream
     * back.
     */
    private int mDefaultVolume;

    public HeadsetState headsetState;
    private LocationManager mLocationManager;
    private DeviceLocation mDeviceLocation;
    /**
     * The location received just before mLastLocation; after the first fix both hold the same
     * object.
     */
    private Location mPreviosLocation;
    /**
     * The newest fix from onLocationChanged, or a last-known fix fetched in fillLocationData when
     * no update has arrived yet.
     */
    private Location mLastLocation;

    private Context mContext;
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetic;
    private AnemometerObservation mAnemometerObservation;
    private SensorDevice mSensorDevice;
    private OnValueChangedListener mListener;
    private AnemometerInterface mAnemometerInterface;

    private int mSamplePeriod;
    /**
     * Rolling rpm windows, newest first at index 0; between calls the 3-sample list holds at most
     * two entries and the other at most mSamplePeriod minus one.
     */
    private List<Double> mObsArray3s;
    private List<Double> mObsArrayXs;

    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetic = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    /**
     * Filled by onSensorChanged; index 0 is the azimuth in radians, which is read as the magnetic
     * heading.
     */
    private float[] mLastOrientation = new float[3];
    private float[] mRotationMatrix = new float[16];
    private float[] mRemappedRotationMatrix = new float[16];

    private static WFSensor wfSensor = null;

    /**
     * The field starts at 0 in a new instance, so the sample period always becomes 15 here; a null
     * context throws on the first getSystemService call.
     */
    private WFSensor(Context context) {
        mContext = context;
        if (mSamplePeriod == 0) {
            mSamplePeriod = 15;
        }

        mObsArray3s = new ArrayList<>();
        mObsArrayXs = new ArrayList<>();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mAnemometerInterface = AnemometerInterface.getInstance();
        // The sample rate is set before setup so that setup works with it.
        mAnemometerInterface.setSampleRate(SensorConfigData.DEFAULT_SAMPLE_RATE);
        mAnemometerInterface.setup();
    }

    @Override
    public void onHeadphonesStateChanged(HeadsetState state) {
        this.headsetState = state;

        // Listening needs both a plugged-in headset and a microphone; in any other state
        // stopListener runs, which does nothing if nothing was started.
        if (state.isPluggedIn() && state.hasMic()) {
            startListener();
        } else {
            stopListener();
        }
    }

    /**
     * To set up listener on the anemometer messages you need to call
     * setOnValueChangedListener(listener) method after creating object WFSensor
     * <p/>
     * Starts sounds & sensor's listeners
     */
    public void startListener() {
        if (!mIsListening) {
            Log.d("startListener", "true");
            playTone();
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, this);

            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, this);

            mSensorManager.registerListener(this,
                    mAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this,
                    mMagnetic,
                    SensorManager.SENSOR_DELAY_NORMAL);

            // Passing this makes the anemometer interface report back to this instance, which
            // forwards errors through onError.
            mAnemometerInterface.startListening(this);

            // Set only after every registration above is done.
            mIsListening = true;
        }
    }

    /**
     * Stops sounds & sensor's listeners
     */
    public void stopListener() {
        if (mIsListening) {
            stopTone();
            mAnemometerInterface.stopListening();
            mLocationManager.removeUpdates(this);
            // Passing only the listener removes both the accelerometer and magnetometer
            // registrations at once.
            mSensorManager.unregisterListener(this);
            mIsListening = false;
        }
    }

    /**
     * Plays a tone
     */
    private void playTone() {
        //Get default stream volume
        mDefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //Maximized
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);

        // On IOException the stack trace is printed and startListener still registers everything
        // else; the volume stays at maximum until stopTone restores it.
        AssetFileDescriptor afd;
        try {
            afd = mContext.getAssets().openFd("m16k60s.wav");
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            // The descriptor is closed once the player has been given its file descriptor, offset
            // and length.
            afd.close();

            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping keeps the tone playing for as long as listening lasts, until stopTone stops
            // it.
            mPlayer.setLooping(true);
            mPlayer.setVolume(1.0f, 1.0f);
            mPlayer.prepare();
            mPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops playing tone & return stream volume to the previous state
     */
    private void stopTone() {
        // mPlayer can be null if playTone failed before creating the player.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // return initial volume
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mDefaultVolume,
                0);
    }

    /**
     * Builds a new observation from an open/close value and passes it to the listener
     */
    public void openClosedChangedWithValue(double newValue) {
        // Example: a value of 2.5 gives 2.5 × 20 = 50 rpm.
        double currentRpm = rpmsFromOpenClose(newValue);
        if (mAnemometerObservation != null) {
            mAnemometerObservation = null;
        }

        // A fresh observation is built per value, so the listener gets a new object each time.
        // calculateSpeed must run after this line because it writes into the observation.
        mAnemometerObservation = new AnemometerObservation();
        calculateSpeed(currentRpm);

        String timeStamp = getUTCFormateDate(System.currentTimeMillis());
        mAnemometerObservation.setTimestamp(timeStamp);

        TimeZone tz = TimeZone.getDefault();
        mAnemometerObservation.setTimezone(tz.getDisplayName());

        fillLocationData();
        fillDeviceInformationData();

        mAnemometerObservation.setStatusCode(StatusCodes.OK.ordinal());
        mAnemometerObservation.setStatusMessage(StatusCodes.OK.toString());
        if (mListener != null) {
            mListener.onValueChanged(mAnemometerObservation);
        }
        // The status fields are cleared after the listener returns, so a listener that keeps the
        // object later sees null status.
        mAnemometerObservation.setStatusMessage(null);
        mAnemometerObservation.setStatusCode(null);
    }

    /**
     * Fills device info into the observation
     */
    private void fillDeviceInformationData() {
        if (mSensorDevice != null) {
            mSensorDevice = null;
        }

        mSensorDevice = new SensorDevice();
        mSensorDevice.fillInfo(mContext);

        mAnemometerObservation.setDeviceInformation(mSensorDevice);
    }

    /**
     * Gets location data such as lat, lon, alt, magnetic heading, true heading
     */
    private void fillLocationData() {
        if (mDeviceLocation != null) {
            mDeviceLocation = null;
        }

        mDeviceLocation = new DeviceLocation();
        // Falls back to the last-known GPS fix, then to the network fix; once set, the value stays
        // until onLocationChanged replaces it.
        if (mLastLocation == null) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (mLastLocation == null) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // -1 marks a direction that could not be found; the true direction keeps it when no
        // location exists.
        mAnemometerObservation.setWindDirectionDegreesTrue(-1.0);
        mAnemometerObservation.setWindDirectionDegreesMagnetic(-1.0);
        if (mLastLocation != null) {
            mDeviceLocation.setLatitude(mLastLocation.getLatitude());
            mDeviceLocation.setLongitude(mLastLocation.getLongitude());
            mDeviceLocation.setSpeed(mLastLocation.getSpeed());
            mDeviceLocation.setAltitude(mLastLocation.getAltitude());
            mDeviceLocation.setHorizontalAccuracy(mLastLocation.getAccuracy());
            mDeviceLocation.setVerticalAccuracy(mLastLocation.getAccuracy());
        }

        // Example: an azimuth of -0.5 rad is -28.65°, which is stored as 360 - 28.65 = 331.35°.
        double magHeading = Math.toDegrees(mLastOrientation[0]);
        mDeviceLocation.setMagneticHeading(magHeading < 0 ? 360.0 + magHeading : magHeading);
        mAnemometerObservation.setWindDirectionDegreesMagnetic(mDeviceLocation.getMagneticHeading());

        if (mLastLocation != null) {
            // The declination depends on position, altitude and the current time, so a true
            // heading is only found when some location exists.
            GeomagneticField geomagneticField = new GeomagneticField(
                    Double.valueOf(mLastLocation.getLatitude()).floatValue(),
                    Double.valueOf(mLastLocation.getLongitude()).floatValue(),
                    Double.valueOf(mLastLocation.getAltitude()).floatValue(),
                    System.currentTimeMillis());

            // the unwrapped heading plus declination
            magHeading += geomagneticField.getDeclination();
            // The sum uses the unwrapped heading. Example: -28.65° plus a declination of 5° gives
            // -23.65°, stored as 336.35°.
            if (magHeading < 0) {
                magHeading = 360.0 + magHeading;
            }
            mDeviceLocation.setTrueHeading(magHeading);
            mAnemometerObservation.setWindDirectionDegreesTrue(mDeviceLocation.getTrueHeading());
        }

        // Heading accuracy and course are not measured here and are always set to -1.
        mDeviceLocation.setHeadingAccuracy(-1);
        mDeviceLocation.setCourse(-1);
        mAnemometerObservation.setDeviceLocation(mDeviceLocation);

        // Both direction strings are built from the degree values set above, including the -1
        // sentinel when no direction was found.
        mAnemometerObservation.setWindDirectionStringTrue(Utils.getDirectionString(mContext, mAnemometerObservation.getWindDirectionDegreesTrue()));
        mAnemometerObservation.setWindDirectionStringMagnetic(Utils.getDirectionString(mContext, mAnemometerObservation.getWindDirectionDegreesMagnetic()));
    }

    /**
     * Gets the location received before the current one
     *
     * @return previous location
     */
    public Location getLastLocation() {
        return mPreviosLocation;
    }

    public Location getCurrentLocation() {
        return mLastLocation;
    }

    /**
     * Calculates rpm & wind data
     */
    private void calculateSpeed(double currentRpm) {
        // Instant rpm and speed are set on every call; the averaged fields are set only once
        // enough samples exist.
        mAnemometerObservation.setRpm(currentRpm);
        mAnemometerObservation.setWindSpeed(rpms2Mps(currentRpm));

        double sum = 0;
        // Example: on calls 1 and 2 the rpm is only inserted. On call 3 the list reaches 3, its
        // mean becomes rpm3s, and the oldest entry is dropped, leaving 2. So every later call
        // averages the current value with the two before it.
        if (mObsArray3s.size() < 3) {
            mObsArray3s.add(0, mAnemometerObservation.getRpm());
        }
        if (mObsArray3s.size() == 3) {
            sum = 0;
            for (double n : mObsArray3s) {
                sum += n;
            }
            mAnemometerObservation.setRpm3s(sum / 3.0);
            mAnemometerObservation.setWindSpeed3s(rpms2Mps(mAnemometerObservation.getRpm3s()));

            mObsArray3s.remove(mObsArray3s.size() - 1);
        }

        if (mObsArrayXs.size() < mSamplePeriod) {
            mObsArrayXs.add(0, mAnemometerObservation.getRpm());
        }
        // Same scheme with mSamplePeriod entries; until 15 values have arrived the Xs fields are
        // left unset on each new observation.
        if (mObsArrayXs.size() == mSamplePeriod) {

            sum = 0;

            for (double n : mObsArrayXs) {
                sum += n;
            }

            mAnemometerObservation.setRpmXs(sum / (1.0 * mObsArrayXs.size()));
            mAnemometerObservation.setWindSpeedXs(rpms2Mps(mAnemometerObservation.getRpmXs()));
            mObsArrayXs.remove(mObsArrayXs.size() - 1);
        }
    }

    /**
     * Formats the given time as a date string
     */
    private String getUTCFormateDate(long timeInMillSeconds) {

        // The time is formatted in UTC on a 24-hour clock, and Z appends the offset "+0000".
        return Utils.getUTCFormatDate(timeInMillSeconds);
    }

    /**
     * Calculates wind meters per second based on rpm
     */
    private double rpms2Mps(double rpms) {
        // Defaults are used for any key missing from the preferences, which are reread on every
        // call. D is the rpm threshold below which the speed is 0.
        float c_A = 0.0000f, c_B = 0.0010260951f, c_C = 0.8057632f, D = 60.0f;
        SharedPreferences sensorPrefs = mContext.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
        int formulaType = sensorPrefs.getInt(SensorConfigData.TYPE, 2);
        c_A = sensorPrefs.getFloat(SensorConfigData.A, c_A);
        c_B = sensorPrefs.getFloat(SensorConfigData.B, c_B);
        c_C = sensorPrefs.getFloat(SensorConfigData.C, c_C);
        D = sensorPrefs.getFloat(SensorConfigData.D, D);
        if (rpms < D) {
            return 0;
        } else {
            // Type 2 is a quadratic. Example with the defaults at 60 rpm: 0.0010260951 × 60 +
            // 0.8057632 ≈ 0.8673 m/s. Any other type uses the power law A × rpm^B.
            if (formulaType == 2) {
                return (c_A * Math.pow(rpms, 2) + (c_B * rpms) + c_C);
            } else {
                return (c_A * Math.pow(rpms, c_B));
            }
        }
    }

    /**
     * Calculates rpm based on multiplier
     *
     * @return rpm
     */
    private double rpmsFromOpenClose(double newValue) {
        // A fixed factor of 20 scales every value, independent of the stored coefficients.
        float multiplier = 20.0f;
        return multiplier * newValue;
    }

    /**
     * Passing null drops later observations and errors without notice.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /**
     * Activity's onResume method
     * Detects if GPS isn't enebaled then call showGpsDialog()
     */
    public void onResume() {
        // This re-registers only while listening: the updates and sensor listeners that onPause removed.
        if (mIsListening) {
            // The dialog does not block; the updates below are requested whether or not GPS is on.
            boolean isGPSProviderEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSProviderEnabled) {
                showGpsDialog();
            }

            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, this);
            // The accelerometer is looked up again before registering, while the magnetometer
            // keeps the instance found in the constructor.
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Only location and motion sensing are removed; the tone, the anemometer listening and
     * mIsListening stay as they are, so onResume can restore them.
     */
    public void onPause() {
        mLocationManager.removeUpdates(this);
        mSensorManager.unregisterListener(this);
    }

    private void showGpsDialog() {
        // Building an AlertDialog needs an activity context, which getInstance supplies.
        new AlertDialog.Builder(mContext)
                .setTitle(Constants.GPS_STAUS)
                .setMessage(Constants.GPS_NOT_CONNECTED)
                .setPositiveButton(Constants.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings so the user can turn on a provider.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(Constants.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // On the first fix mPreviosLocation is null, so it is set to the same location as
        // mLastLocation.
        mPreviosLocation = mLastLocation;
        mLastLocation = location;
        if (mPreviosLocation == null) {
            mPreviosLocation = mLastLocation;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == mAccelerometer) {
            // The values are cloned so that later events do not overwrite the stored readings.
            mLastAccelerometer = event.values.clone();
        }
        if (event.sensor == mMagnetic) {
            mLastMagnetic = event.values.clone();
        }

        if (mLastMagnetic != null && mAccelerometer != null) {
            // The rotation matrix comes from the latest accelerometer and magnetometer readings;
            // if it cannot be found, the last orientation is kept.
            boolean success = SensorManager.getRotationMatrix(mRotationMatrix,
                    null,
                    mLastAccelerometer,
                    mLastMagnetic);

            if (success) {
                // The remap measures the azimuth with the device's Z axis taking the place of the
                // Y axis.
                SensorManager.remapCoordinateSystem(mRotationMatrix,
                        SensorManager.AXIS_X,
                        SensorManager.AXIS_Z,
                        mRemappedRotationMatrix);

                // The azimuth written to index 0 is in radians between -π and π, which
                // fillLocationData wraps to 0–360°.
                SensorManager.getOrientation(mRemappedRotationMatrix, mLastOrientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static WFSensor getInstance(Activity context) {
        // One sensor for the life of the process. It keeps the latest caller's activity, so that
        // its dialogs never use a destroyed one's window.
        if (wfSensor == null) {
            // Only the first call builds the instance, and only its context is used to get the
            // system services.
            wfSensor = new WFSensor(context);
        } else if (context != null) {
            wfSensor.mContext = context;
        }
        return wfSensor;
    }

    /**
     * Errors are dropped when no listener is set.
     */
    public void onError(String error) {
        if (mListener != null) {
            mListener.onError(error);
        }
    }

    /**
     * Callbacks for each observation and for error messages; the observation's status fields are
     * valid only during onValueChanged.
     */
    public interface OnValueChangedListener {
        public void onValueChanged(AnemometerObservation observation);

        public void onError(String error);
    }
}
