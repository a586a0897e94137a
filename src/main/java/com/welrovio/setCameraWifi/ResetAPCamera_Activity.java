package com.welrovio.setCameraWifi;

import com.welrovio.NewClockAdd.ClockLiveResetActivity;

/**
 * How to reset a camera before adding it in AP mode: the same help as the Wi-Fi wizard's reset
 * screen.
 */
public class ResetAPCamera_Activity extends ClockLiveResetActivity {
}
