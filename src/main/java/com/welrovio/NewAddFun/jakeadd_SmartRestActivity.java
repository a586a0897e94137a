package com.welrovio.NewAddFun;

import com.welrovio.NewClockAdd.ClockLiveResetActivity;

/**
 * How to reset a camera before smart config: the same help as the Wi-Fi wizard's reset screen.
 */
public class jakeadd_SmartRestActivity extends ClockLiveResetActivity {
}
