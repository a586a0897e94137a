/*
 * Watches a camera session on its own thread. It first polls once a second, waking early on
 * mWaitObjectForConnected, until the camera holds a non-negative session ID. From then on, every
 * five seconds it runs IOTC_Session_Check, copies a changed mode into mSessionMode and reports a
 * failed check to every listener. Stopping goes through the inherited SafeStop, whose interrupt
 * ends any wait in progress.
 */
package com.tutk.Thread;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MonLog;
import com.tutk.IOTC.St_SInfo;

public class ThreadCheckDevStatus extends SafeThread{

    private Camera mCamera;
    private final static String TAG = "CheckDevStatus";


    private Object m_waitObjForCheckDevStatus = new Object();

    public ThreadCheckDevStatus(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void SafeStop() {
        super.SafeStop();
        synchronized (m_waitObjForCheckDevStatus) {
            m_waitObjForCheckDevStatus.notify();
        }
    }

    @Override
    public void run() {
        super.run();
        // The flag is SafeStart's alone, so a SafeStop that comes before this point ends the loops.
        int ret = 0;
        St_SInfo stSInfo = new St_SInfo();

        while (isRunFlg) {
            if (mCamera.mSID < 0) {
                // 未连接初始化完毕 此时线程在此等待
                try {
                    synchronized (mCamera.mWaitObjectForConnected) {
                        // ThreadConnectDev notifies this object after a connect succeeds; when no
                        // notify comes, the one-second timeout still rechecks the flag and mSID.
                        mCamera.mWaitObjectForConnected.wait(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // Entered only after the first loop found a session; if mSID turns negative later, the
        // check is skipped but the wait still happens.
        while (isRunFlg) {
            if (mCamera.mSID >= 0) {
                ret = IOTCAPIs.IOTC_Session_Check(mCamera.mSID, stSInfo);
                if (ret >= 0) {
                    if (mCamera.mSessionMode != stSInfo.Mode) {
                        mCamera.mSessionMode = stSInfo.Mode;
                    }
                } else if (ret == -23 || ret == -13) {
                    // Codes -23 and -13 are logged as a timeout and reported as state 6, while any
                    // other negative return reports connect failed.
                    MonLog.I(TAG, "IOTC_Session_Check(" + mCamera.mSID + ") timeout");
                    for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                        IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                        listener.receiveSessionInfo(mCamera, 6);
                    }
                } else {
                    MonLog.I(TAG, "IOTC_Session_Check(" + mCamera.mSID + ") Failed return " + ret);
                    for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                        IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                        listener.receiveSessionInfo(mCamera, Camera.CONNECTION_STATE_CONNECT_FAILED);
                    }
                }
            }
            synchronized (m_waitObjForCheckDevStatus) {
                try {
                    // Five-second interval between checks; an interrupt from SafeStop ends it
                    // early, and the loop then sees the cleared flag.
                    m_waitObjForCheckDevStatus.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        MonLog.I(TAG, "===ThreadCheckDevStatus exit===");
    }

}
