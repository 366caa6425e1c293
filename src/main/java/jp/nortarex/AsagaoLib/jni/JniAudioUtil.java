/*
 * Declares audio playback methods implemented natively in the asagao-jni library, which the static
 * block loads when the class is initialized.
 */
package jp.nortarex.AsagaoLib.jni;

public class JniAudioUtil {

    private static boolean isLoaded;

    static {
        if (!isLoaded) {
            System.loadLibrary("asagao-jni");
            isLoaded = true;
        }
    }

    public native boolean prepare(String path);

    public native void init();

    public native int getCurrentPosition();

    public native int getDuration();

    public native boolean isPlaying();

    public native boolean play();

    /**
     * Takes the position as a float, whereas both position getters return int.
     */
    public native boolean seekTo(float msec);

    public native boolean stop();

    public native void release();

}
