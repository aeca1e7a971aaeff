/*
 * Holds a bottom margin that is zero until set. It is stored as an int but returned as a float.
 */
package cz.telsalio.simpledbmeter.events;

public class AdEvent {
    private int mMarginBottomValue = 0;

    public float getMarginBottomValue() {
        return mMarginBottomValue;
    }

    public void setMarginBottomValue(int margin) {
        mMarginBottomValue = margin;
    }
}
