/*
 * Wraps a byte array in a public, mutable field; the constructor stores the reference it is given
 * as is.
 */
package io.flier.imported.visualizer;

public class AudioData
{
    public byte[] bytes;

    public AudioData(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
