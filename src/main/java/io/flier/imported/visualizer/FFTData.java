/*
 * Wraps a byte array in a public, mutable field; the constructor stores the reference it is given
 * as is.
 */
package io.flier.imported.visualizer;

public class FFTData
{
    public byte[] bytes;

    public FFTData(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
