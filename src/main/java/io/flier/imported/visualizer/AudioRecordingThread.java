package io.flier.imported.visualizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (16-bit mono PCM, 44.1 kHz) into a WAV file until stopRecording() is
 * called. For every buffer read it hands an FFT of the first FFT_SIZE samples to the handler,
 * from this thread. The handler is told of success, a microphone error or a file error.
 */
public class AudioRecordingThread extends Thread
{
    private static final int SAMPLE_RATE = 44100;
    private static final int FFT_SIZE = 256;

    private final String fileName;
    private final AudioRecordingHandler handler;
    private volatile boolean isRecording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler)
    {
        this.fileName = fileName;
        this.handler = handler;
    }

    /**
     * Ends the recording and waits until the WAV file is complete, so it can be played right after.
     */
    public void stopRecording()
    {
        isRecording = false;
        if (Thread.currentThread() != this)
        {
            try
            {
                join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run()
    {
        int bufferSize = Math.max(FFT_SIZE * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record;
        try
        {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        catch (IllegalArgumentException e)
        {
            handler.onRecordingError();
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED)
        {
            record.release();
            handler.onRecordingError();
            return;
        }

        RandomAccessFile out = null;
        boolean recordingFailed = false;
        try
        {
            out = new RandomAccessFile(fileName, "rw");
            out.setLength(0);
            // Room for the header, written once the data size is known.
            out.write(new byte[44]);

            short[] samples = new short[bufferSize / 2];
            byte[] pcm = new byte[samples.length * 2];
            int dataSize = 0;
            record.startRecording();
            while (isRecording)
            {
                int read = record.read(samples, 0, samples.length);
                if (read < 0)
                {
                    recordingFailed = true;
                    break;
                }
                for (int i = 0; i < read; i++)
                {
                    pcm[2 * i] = (byte) samples[i];
                    pcm[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                out.write(pcm, 0, read * 2);
                dataSize += read * 2;
                if (read >= FFT_SIZE)
                {
                    handler.onFftDataCapture(fft(samples));
                }
            }
            record.stop();
            out.seek(0);
            out.write(wavHeader(dataSize));
            out.close();
            out = null;
        }
        catch (IllegalStateException e)
        {
            recordingFailed = true;
        }
        catch (IOException e)
        {
            record.release();
            closeQuietly(out);
            handler.onRecordSaveError();
            return;
        }
        record.release();
        closeQuietly(out);
        if (recordingFailed)
        {
            handler.onRecordingError();
        }
        else
        {
            handler.onRecordSuccess();
        }
    }

    private static void closeQuietly(RandomAccessFile file)
    {
        if (file != null)
        {
            try
            {
                file.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * The 44-byte RIFF/WAVE header of 16-bit mono PCM at SAMPLE_RATE with dataSize bytes of data.
     */
    @NonNull
    private static byte[] wavHeader(int dataSize)
    {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int offset, String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int value)
    {
        for (int i = 0; i < 4; i++)
        {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * FFT of the first FFT_SIZE samples, packed into bytes like
     * android.media.audiofx.Visualizer.getFft: real parts of bin 0 and bin n/2 first, then real
     * and imaginary part of each bin in between.
     */
    @NonNull
    private static byte[] fft(short[] samples)
    {
        int n = FFT_SIZE;
        double[] re = new double[n];
        double[] im = new double[n];
        // Bit-reversed order, samples scaled to -1..1.
        for (int i = 0, j = 0; i < n; i++)
        {
            re[j] = samples[i] / 32768.0;
            int bit = n >> 1;
            while (j >= bit && bit > 0)
            {
                j -= bit;
                bit >>= 1;
            }
            j += bit;
        }
        for (int len = 2; len <= n; len <<= 1)
        {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len)
            {
                for (int k = 0; k < len / 2; k++)
                {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + len / 2;
                    double tr = re[b] * wr - im[b] * wi;
                    double ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        byte[] bytes = new byte[n];
        bytes[0] = toByte(re[0], n);
        bytes[1] = toByte(re[n / 2], n);
        for (int k = 1; k < n / 2; k++)
        {
            bytes[2 * k] = toByte(re[k], n);
            bytes[2 * k + 1] = toByte(im[k], n);
        }
        return bytes;
    }

    private static byte toByte(double value, int n)
    {
        return (byte) Math.max(-128, Math.min(127, Math.round(value * 256 / n)));
    }
}
