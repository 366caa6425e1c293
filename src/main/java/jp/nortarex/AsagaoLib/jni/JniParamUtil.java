/*
 * Exposes one native String getter, loading the asagao-jni library when the class is initialized.
 */
package jp.nortarex.AsagaoLib.jni;

public class JniParamUtil {

    private static boolean isLoaded;

    public native String getPropLibemoji();

    static {
        if (!isLoaded) {
            System.loadLibrary("asagao-jni");
            isLoaded = true;
        }
    }

}
