package com.braravio.windmeter.stubs;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the wind meter, a device plugged into the headset jack. It feeds Robolectric's
 * microphone what the meter sends back while the tone powers it: a square wave at the rate of its
 * rotor's signal, 16-bit at 44.1 kHz, computed sample by sample. Like a microphone it answers at
 * 44100 samples a second, sped up by the given factor. A rate of 0 is a silent microphone.
 */
public class RotorSignalSource implements ShadowAudioRecord.AudioRecordSource {
    private static final int SAMPLE_RATE = 44100;
    private static final short AMPLITUDE = 16000;

    private final double speedUp;
    private volatile double signalHz;
    private long samples;
    private long startNanos;

    public RotorSignalSource(double signalHz, double speedUp) {
        this.signalHz = signalHz;
        this.speedUp = speedUp;
    }

    /** Plugs the meter in: the microphone reads this signal and the tone asset can be played. */
    public RotorSignalSource plugIn() {
        ShadowAudioRecord.setSource(this);
        // A phone's player plays the asset as it is; Robolectric's needs its duration.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return this;
    }

    public void setSignalHz(double signalHz) {
        this.signalHz = signalHz;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        if (samples == 0) {
            startNanos = System.nanoTime();
        }
        double hz = signalHz;
        for (int i = 0; i < sizeInShorts; i++, samples++) {
            // Each period starts with its low half.
            double phase = (samples * hz / SAMPLE_RATE) % 1.0;
            audioData[offsetInShorts + i] = hz <= 0 ? 0 : (short) (phase < 0.5 ? -AMPLITUDE : AMPLITUDE);
        }
        long due = startNanos + (long) (samples * 1e9 / (SAMPLE_RATE * speedUp));
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return sizeInShorts;
    }
}
