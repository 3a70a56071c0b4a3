// Stand-in for the iData PDA scanner SDK's android.os.IScanListener (scan result callback).
package android.os;

public interface IScanListener {
    void onScan(String data, int type, int decodeTime, long keyDownTime, String imagePath);
}
