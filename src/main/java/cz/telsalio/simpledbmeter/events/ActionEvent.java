/*
 * Carries one ActionEvent.ACTION command, such as taking or resetting a photo, toggling
 * calibration or settings, or reporting that measuring stopped. The action can be replaced after
 * creation.
 */
package cz.telsalio.simpledbmeter.events;

public class ActionEvent {

    private ACTION mAction;

    public ActionEvent(ACTION action) {
        mAction = action;
    }

    public ACTION getAction() {
        return mAction;
    }

    public void setAction(ACTION action) {
        mAction = action;
    }

    public enum ACTION {
        MAKE_PHOTO,
        ENABLE_CALIBRATION,
        DISABLE_CALIBRATION,
        RESET_PHOTO,
        RESET_MAX_VALUE,
        TOGGLE_SETTINGS,
        MEASURING_STOPPED
    }

}
