/*
 * Pairs a byte array with an int index that the constructor leaves at zero.
 */
package sytetia;

public class ImageData {
    public int index;
    public byte[] data;

    public ImageData(byte[] data) {
        this.data = data;
    }
}
