/*
 * Records mono 16-bit microphone audio on a background thread and gathers the samples into one
 * fixed-size block. For each full block it filters the samples, counts signal edges and passes the
 * resulting frequency to the attached sensor through openClosedChangedWithValue. The shared
 * instance comes from getInstance. setup must run before recording so that the block buffer
 * exists, and setSampleRate must run before startListening, because both the recorder and the
 * frequency formula use mSampleRate. The caller's thread and the recording thread share the
 * volatile mIsRecording flag, and between startReading and stopReading every read is also appended
 * to a raw PCM file.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ShortBuffer;

public class AnemometerInterface implements IReadingListener {
	private static String APP_NAME = "SensorSDK";
	private static AnemometerInterface mInstance;

	private volatile boolean mIsRecording;
	private AudioRecord mAudioRecorder;
	private Thread mRecordingThread;
	private WFSensor mSensor;
	private int mSampleRate;
	/**
	 * Each read asks for half this many 16-bit samples, so one read fills exactly this many bytes
	 * once written out.
	 */
	private int mBufferElements2Rec;

	// Collects audio samples until a full block can be analysed
	private int mBufferCapacity;
	private ShortBuffer mDataBuffer;
	private int frameCount;
	
	//////// DEBUGGING SHIZZLES //////////
	private final static boolean isDebugMode = false;
	private static final double angularFrequency = 2.2796137168905526;
	/**
	 * With c = 2cos(w), the filter in lowPass has the response 1 - c·z^-1 + z^-2, which is zero at
	 * w radians per sample; dividing by 2 - c makes its gain at zero frequency exactly 1.
	 */
	private static final double filterScale = 1 / (2.0 - 2.0 * Math.cos(angularFrequency));
	private static final double filterCoefficient = 2.0 * Math.cos(angularFrequency);
	private double gMax = 0.0;
	private double gMin = 100000.0;
	private File audioFile;
	private FileOutputStream audioFileStream;
	private File debugFile0;
	private File debugFile1;
	private void initialize()
	{
		Log.d("values", "w=" + angularFrequency + " a=" + filterScale + " b=" + filterCoefficient);
	}
	//////////////////////////////////////
	
	public AnemometerInterface() {
		mRecordingThread = null;
		// The size is in bytes and is taken for the default rate, mono 16-bit, whatever mSampleRate
		// is later set to.
		mBufferElements2Rec = AudioRecord.getMinBufferSize(SensorConfigData.DEFAULT_SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	}
	
	public int getSampleRate()
	{
		return mSampleRate;
	}
	
	public void setSampleRate(int mSampleRate) {
		this.mSampleRate = mSampleRate;
	}
	
	/**
	 * The block length is MAX_FRAMES samples; calling setup again replaces the buffer and drops
	 * any partly filled block.
	 */
	public void setup() {
		frameCount = SensorConfigData.MAX_FRAMES;
		mBufferCapacity = frameCount;
		mDataBuffer = ShortBuffer.allocate(mBufferCapacity);
	}

	/**
	 * The sensor is stored before recording starts, so that both the recording thread and the
	 * error path in startRealtimeListener have a target.
	 */
	public void startListening(WFSensor sensor) {
		this.mSensor = sensor;
		startRecording();
	}

	public void stopListening() {
		stopRecording();
		this.mSensor = null;
	}
	
	private void startRealtimeListener() {
		// The recorder holds 20 minimum-size buffers while each read takes one, which leaves slack
		// while a full block is analysed on the same thread.
		mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				mBufferElements2Rec * 20);
		
		
		try {
			mAudioRecorder.startRecording();
			mRecordingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					short[] sData = new short[mBufferElements2Rec / 2];
					while (mIsRecording) {
						mAudioRecorder.read(sData, 0, sData.length);
						// This call must come before writeToFile, because shortToByte zeroes sData
						// in place.
						renderGoertzelCallback(sData);
						writeToFile(sData);
					}
				}
			}, "AudioRecorder Thread");
			mRecordingThread.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			// The recorder never started: it is released, so that recording can be started again.
			mIsRecording = false;
			mAudioRecorder.release();
			mAudioRecorder = null;
			mSensor.onError("Can't initialize AudioRecorder. Please try again");
		}
	}
	
	/**
	 * The conversion runs even when no file is open, so sData is zeroed on every call; bytes reach
	 * the file only between startReading and stopReading, and write errors are printed and
	 * dropped.
	 */
	public void writeToFile(short[] sData) {
		byte[] byteData;
		try {
			byteData = shortToByte(sData);
			if (audioFileStream != null) {
				audioFileStream.write(byteData, 0, mBufferElements2Rec);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The output is little-endian: sample 0x1234 becomes byte 0x34 and then byte 0x12, and the
	 * cast keeps only the low eight bits of the shifted value. Each source sample is set to 0 once
	 * it has been copied.
	 */
	private byte[] shortToByte(short[] sData) {
		int shortArrsize = sData.length;
		byte[] bytes = new byte[shortArrsize * 2];

		for (int i = 0; i < shortArrsize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			sData[i] = 0;
		}
		return bytes;
	}
	
	/**
	 * Read-only media counts as available here, unlike in isExternalStorageWritable, which also
	 * needs write access.
	 */
	private boolean isExternalStorageAvailable() {
		boolean mExternalStorageAvailable;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}

		return mExternalStorageAvailable;
	}

	private boolean isExternalStorageWritable() {
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}

	/**
	 * Returns the SensorSDK folder on external storage, creating it when it is missing and storage
	 * is writable; returns null when storage is absent or the folder cannot be made.
	 */
	private File getAppExternalDir() {
		File mAppExternalDir = null;
		boolean isAppExtDirAvailable = false;
		if (isExternalStorageAvailable()) {
			File externalFilesDir = Environment
					.getExternalStorageDirectory();
			mAppExternalDir = new File(externalFilesDir, APP_NAME);
			isAppExtDirAvailable = true;
			if (!mAppExternalDir.exists()) {
				if (isExternalStorageWritable()) {
					isAppExtDirAvailable = mAppExternalDir.mkdir();
				} else {
					isAppExtDirAvailable = false;
				}
			}

			if (!isAppExtDirAvailable) {
				mAppExternalDir = null;
			}
		}
		return mAppExternalDir;
	}
	
	@Override
	public void startReading() {
		/////// DEBUG /////////
		audioFile = new File(getAppExternalDir(), "debug.pcm");
		if (audioFile.exists()) {
			audioFile.delete();
		}

		try {
			// If opening fails, the stream is not replaced, and writeToFile writes nothing while
			// the stream is null.
			audioFileStream = new FileOutputStream(audioFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		////////////////////////
	}

	@Override
	public void stopReading() {
		if (audioFileStream != null) {
			try {
				audioFileStream.flush();
				audioFileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileStream = null;
			audioFile = null;
		}
	}
	
	public void startRecording() {
		if (mIsRecording) {
            Log.w(WFSensor.class.getSimpleName(), "already started recording");
            return;
        }

		// Set before the thread starts, since its loop runs only while this is true.
		mIsRecording = true;

		startRealtimeListener();
	}
	
	public void stopRecording() {

		if (!mIsRecording) {
            return;
        }
		// Cleared first, so that the thread leaves its loop; it ends before the recorder is released.
		mIsRecording = false;
		if (null != mAudioRecorder) {
			// Joining is skipped when stopRecording runs on the recording thread itself, since
			// that thread would otherwise wait for its own end.
			if (mRecordingThread != Thread.currentThread()) {
				try {
					mRecordingThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mAudioRecorder.stop();
			mAudioRecorder.release();
			mAudioRecorder = null;
			mRecordingThread = null;
		}
	}
	
	/**
	 * Each value is Short.MAX_VALUE divided by the sample: 16384 gives about 2.0, -32767 gives
	 * -1.0, and a zero sample gives Infinity.
	 */
	private static double[] convertShortToDouble(short[] pcms)
	{
		double[] floaters = new double[pcms.length];		
	    for(int i = 0; i < pcms.length; i++)
	    {
	    	floaters[i] =  (1.0 / pcms[i]) * Short.MAX_VALUE;
	    }
		return floaters;
	}
	
	/**
	 * Writes into output and returns it, so output must be at least as long as input; the first M
	 * samples are copied unchanged because the filter needs the two samples before each one.
	 */
	protected double[] lowPass(double[] input, double[] output)
    {
        int M = 2;

        for (int i = 0; i < input.length; i++)
        {
                if (i < M)
                    output[i] = input[i];
                else
                    output[i] = filterScale * (input[i] - filterCoefficient * input[i - 1] + input[i - M]);

        }
        return output;
    }
	
	/**
	 * Appends sData to the block. When sData fills the block, its head completes the block, the
	 * whole block is analysed, and its tail starts the next block. For example, with a
	 * 44100-sample block and 1000-sample reads, the 45th read puts 100 samples, triggers analysis
	 * and carries 900 over. setup must have run first.
	 */
	public void renderGoertzelCallback(short[] sData) {
		if (mDataBuffer.remaining() <= sData.length) {
			// Fill the array first
			int remaining = mDataBuffer.remaining();
			mDataBuffer.put(sData, 0, remaining);

			double[] dData = new double[mDataBuffer.array().length];
			for(int d = 0; d < mDataBuffer.array().length; d++)
			{
				dData[d] = mDataBuffer.array()[d];
			}
			
			double[] filteredData = new double[mDataBuffer.array().length];
			filteredData = lowPass(dData, filteredData);
			
			double maxValue = 0;
			int firstZeroCrossing = 0;
			int lastZeroCrossing = 0;
			int zeroCrossings = 0;
			int size = filteredData.length;
			double freq;
			
			// Starts on the first sample's side, so that the block's start is not counted as an edge.
			boolean positive = filteredData[0] > 0;
        	
			// Edges use hysteresis: a rising edge counts only once a sample exceeds 80% of the
			// running maximum, and a falling edge counts once a sample drops below zero, so small
			// ripple near zero is ignored. The loop does not examine the last sample.
			for (int i = 0; i < size - 1; i++) 
        	{				
                if (filteredData[i] > maxValue) 
                {
                	maxValue = filteredData[i];
                }
                if (filteredData[i] > (maxValue * 0.8))
                {
                	if(!positive)
                	{
                		if (firstZeroCrossing == 0)
                            firstZeroCrossing = i;

                        lastZeroCrossing = i;

                        zeroCrossings++;
                	}
                	positive = true;
                }
                else if (filteredData[i] < 0)
                {
                	if(positive)
                	{
                		if (firstZeroCrossing == 0)
                            firstZeroCrossing = i;

                        lastZeroCrossing = i;

                        zeroCrossings++;
                	}
                	positive = false;
                }
        	}
			
			// The period runs from the first counted edge to the last one rather than over the
			// whole block, so samples before the first edge do not lower the estimate.
			int samplesPeriod = lastZeroCrossing - firstZeroCrossing;

            if (zeroCrossings < 3)
            {
            	freq = 0.0;
            }
            else
            {
            	// N edges span N - 1 half cycles.
            	zeroCrossings--;

            	// For example, 11 edges over 2205 samples give 5 * (44100 / 2205) = 100 Hz.
            	freq = ((zeroCrossings / 2.0) * ((double) mSampleRate / samplesPeriod));
            }
            if(freq > 4000.0)
            	freq = 0.0;
            Log.d("zeros" , zeroCrossings + "|" + freq);
        	
			((Buffer) mDataBuffer).clear();

			// The rest of the array is filled with sData
			mDataBuffer.put(sData, remaining, sData.length - remaining);
			if (mSensor != null) {
				mSensor.openClosedChangedWithValue(freq);
			}
		} else {
			// Here remaining is greater than sData.length, so the whole read fits.
			mDataBuffer.put(sData);
		}
	}
	
	/**
	 * Counts sign changes between neighbouring samples, treating zero as positive, and returns the
	 * plain count: [1, -1, 0] gives 2.
	 */
	private double zeroCrossingsPerSecond(double[] data)
	{
		int size = data.length;
		int numZC = 0;
		
		for (int i = 0; i < (size - 1); i++)
        {
            if (((data[i] >= 0.0) && (data[i + 1] < 0.0)) || ((data[i] < 0.0) && (data[i + 1] >= 0.0)))
            {
            	numZC++;
            }
        }
		
		return (numZC / 1.0);
	}
	
	/**
	 * Uses the Goertzel recurrence over data[end - numSamples, end). The target frequency is
	 * rounded to the nearest bin k, and the bin's magnitude is returned divided by numSamples/2.
	 * For numSamples 441, target 100 and rate 44100, k = (int)(0.5 + 1) = 1. Needs numSamples <=
	 * end <= data.length.
	 */
	static double goertzel(int numSamples,int TARGET_FREQUENCY, int SAMPLING_RATE, double[] data, int end) {

	    double scalingFactor =  numSamples / 2.0f;

	    double  floatnumSamples = (float) numSamples;
	    

	    // index of the nearest frequency bin
	    double  k               = (int) (0.5 + (TARGET_FREQUENCY * floatnumSamples) / SAMPLING_RATE);
	    
	    double  omega           = (2.0 * Math.PI * k) / floatnumSamples;
	    double  sine            = Math.sin(omega);
	    double  cosine          = Math.cos(omega);
	    double  coeff           = 2.0f * cosine;
	    
	    double q0 = 0;
	    double q1 = 0;
	    double q2 = 0;
	    
	    for(int i = end - numSamples; i < end; i++) {

	    	q0  = coeff * q1 - q2 + data[i];
	        q2  = q1;
	        q1  = q0;

	    }

	    double real = (q1 - q2 * cosine) / scalingFactor;
	    double imag = (q2 * sine)        / scalingFactor;
	    
	    double magnitude = Math.sqrt(real * real + imag * imag); 

	    return magnitude;
	}
	
	/**
	 * Creates the instance on the first call and logs the filter constants once through
	 * initialize.
	 */
	public static AnemometerInterface getInstance() {
		if (mInstance == null) {
			mInstance = new AnemometerInterface();
			mInstance.initialize();
		}

		return mInstance;
	}
}
