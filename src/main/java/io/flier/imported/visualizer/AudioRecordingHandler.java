/*
 * Callback contract with one method that receives a byte array and three no-argument notifications
 * for recording outcomes.
 */
package io.flier.imported.visualizer;

public interface AudioRecordingHandler
{
    void onFftDataCapture(byte[] bytes);

    void onRecordSuccess();

    void onRecordingError();

    void onRecordSaveError();
}
