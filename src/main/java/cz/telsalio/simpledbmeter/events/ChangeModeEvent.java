/*
 * Carries a ControlPanelFragment.MODE. The field defaults to MEASUREMENT, but the constructor
 * always overwrites it, so it holds whatever mode was passed.
 */
package cz.telsalio.simpledbmeter.events;

import cz.telsalio.simpledbmeter.fragments.ControlPanelFragment;

public class ChangeModeEvent {
    private ControlPanelFragment.MODE mMode = ControlPanelFragment.MODE.MEASUREMENT;

    public ChangeModeEvent(ControlPanelFragment.MODE mode) {
        mMode = mode;
    }

    public ControlPanelFragment.MODE getMode() {
        return mMode;
    }

    public void setMode(ControlPanelFragment.MODE m) {
        mMode = m;
    }
}
