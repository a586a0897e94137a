/*
 * Connects a camera by UID on its own thread, retrying until a session exists, the thread is
 * stopped or an error ends it. Every attempt tells each listener it is connecting and stores the
 * connect result, either an ID or a negative code, in mCamera.mSID. On success it reads the
 * session mode into mnNetStatus, reports connected and notifies mWaitObjectForConnected, which
 * ThreadCheckDevStatus waits on; the next pass then ends the thread. Failures are sorted by code
 * into a fixed one-second retry, a growing back-off, or a final report and exit.
 */
package com.tutk.Thread;

import android.util.Log;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MonLog;
import com.tutk.IOTC.St_SInfo;

/**
 * 连接
 *
 */

public class ThreadConnectDev extends SafeThread {

    /**
     * Types 0, 1 and 2 all connect by UID with a freshly obtained session ID, and close that ID
     * when the connect fails. Only type 2 keeps it, so it alone can cancel it by ID.
     */
    private Camera mCamera;
    private final static String TAG = "ConnectDev";

    /**
     * Selects the connect path in run; any value other than 0, 1 and 2 makes run return right
     * after the connecting report.
     */
    private int mConnType = -1;
    /**
     * Retry and back-off waits block on this object, so the notify in SafeStop cuts them short.
     */
    private Object m_waitForStopConnectThread = new Object();

    /**
     * Session ID of the type-2 attempt in progress, or -1 when none is held; SafeStop reads it
     * from another thread.
     */
    private int mSIDing = -1;

    /**
     * 连接
     *
     * @param connType
     * @param camera
     */
    public ThreadConnectDev(int connType, Camera camera) {
        mConnType = connType;
        mCamera = camera;
    }

    @Override
    public void SafeStop() {
        if ((mConnType == 0)
                || (mConnType == 1)) {
            if (mCamera.mSID < 0) {
                // 停止连接
                IOTCAPIs.IOTC_Connect_Stop();
            }
        } else if (mConnType == 2) {
            // Cancels by the ID that run stored before its connect call; resetting to -1 keeps a
            // second stop from cancelling it again.
            if (mSIDing >= 0) {
                IOTCAPIs.IOTC_Connect_Stop_BySID(mSIDing);
            }
            mSIDing = -1;
        }

        // Wakes a retry or back-off wait in run at once instead of letting it run out.
        synchronized (m_waitForStopConnectThread) {
            m_waitForStopConnectThread.notify();
        }
        // Joins last, once the connect that run may be blocked in has been cancelled.
        super.SafeStop();
    }

    @Override
    public void run() {

        // 失败次数
        int nRetryForIOTC_Conn = 0;
        // 是否继续连接: the flag is SafeStart's alone, so an early SafeStop is not undone here.
        int nGet_SID = -1;

        // After a success the loop makes one more pass, finds mSID non-negative and breaks, so the
        // thread ends once connected.
        while (isRunFlg) {
            // 如果没有连接
            if (mCamera.mSID < 0) {
                // 正在连接
                for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                    IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                    listener.receiveSessionInfo(mCamera, Camera.CONNECTION_STATE_CONNECTING);
                }

                // Types 0 and 1 run the same steps; their session ID is local, so SafeStop cannot
                // cancel these attempts by ID.
                if (mConnType == 0) {
                    nGet_SID = IOTCAPIs.IOTC_Get_SessionID();
                    if (nGet_SID >= 0) {
                        // The connect's return lands in mSID, so after a failure mSID holds that
                        // negative code until the next attempt.
                        mCamera.mSID = IOTCAPIs.IOTC_Connect_ByUID_Parallel(
                                mCamera.mDevUID, nGet_SID);
                        if (mCamera.mSID < 0) {
                            IOTCAPIs.IOTC_Session_Close(nGet_SID);
                        }
                    }
                } else if (mConnType == 1) {
                    nGet_SID = IOTCAPIs.IOTC_Get_SessionID();
                    if (nGet_SID >= 0) {
                        mCamera.mSID = IOTCAPIs.IOTC_Connect_ByUID_Parallel(
                                mCamera.mDevUID, nGet_SID);
                        if (mCamera.mSID < 0) {
                            IOTCAPIs.IOTC_Session_Close(nGet_SID);
                        }
                    }
                } else if (mConnType == 2) {
                    // 连接
                    mSIDing = IOTCAPIs.IOTC_Get_SessionID();
                    if (mSIDing >= 0) {
                        mCamera.mSID = IOTCAPIs.IOTC_Connect_ByUID_Parallel(
                                mCamera.mDevUID, mSIDing);
                        // The ID from a failed connect is closed before the next attempt.
                        // Failing to obtain an ID ends the thread without any listener call.
                        if (mCamera.mSID < 0) {
                            // 连接失败时关闭SessionID
                            IOTCAPIs.IOTC_Session_Close(mSIDing);
                            mSIDing = -1;
                        }
                    } else {
                        return;
                    }
                } else {
                    // Invalid Connection type
                    return;
                }

                if (mCamera.mSID >= 0) {
                    St_SInfo stSInfo = new St_SInfo();
                    int ret = IOTCAPIs.IOTC_Session_Check(mCamera.mSID, stSInfo);
                    // mnNetStatus follows the mode only when the check returns 0: modes 0, 1 and 2
                    // map to themselves (logged as P2P, RLY and Lan) and any other mode maps to 0.
                    // On a failed check, mnNetStatus keeps its old value.
                    if (ret == 0) {
                        if (stSInfo.Mode == 0) {
                            Log.e("NetDebug", "Retome[P2P]: " + stSInfo.RemoteIP);
                            mCamera.mnNetStatus = 0;
                        } else if (stSInfo.Mode == 1) {
                            Log.e("NetDebug", "Retome[RLY]: " + stSInfo.RemoteIP);
                            mCamera.mnNetStatus = 1;
                        } else if (stSInfo.Mode == 2) {
                            Log.e("NetDebug", "Retome[Lan]: " + stSInfo.RemoteIP.toString());
                            mCamera.mnNetStatus = 2;
                        } else {
                            mCamera.mnNetStatus = 0;
                        }
                    }

                    // 连接成功
                    for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                        IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                        listener.receiveSessionInfo(mCamera, Camera.CONNECTION_STATE_CONNECTED);
                    }

                    // Wakes ThreadCheckDevStatus, which waits on this object until a session
                    // appears.
                    synchronized (mCamera.mWaitObjectForConnected) {
                        mCamera.mWaitObjectForConnected.notify();
                    }
                } else if (mCamera.mSID == -20) {
                    try {
                        synchronized (m_waitForStopConnectThread) {
                            m_waitForStopConnectThread.wait(1000);
                            continue;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                } else if (  (mCamera.mSID == -15)
                         || (mCamera.mSID == -10)
                         || (mCamera.mSID == -19)
                         || (mCamera.mSID == -13) ) {

                    // -13 backs off silently; -15, -10 and -19 also report state 4 to each
                    // listener.
                    if (mCamera.mSID != -13) {
                        // 连接失败
                        for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                            IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                            listener.receiveSessionInfo(mCamera, 4);
                        }
                    }
                    // The back-off grows by one second per failure in this run and caps at a
                    // minute: the third failure waits 3000 ms, and the 61st and later wait 60000
                    // ms.
                    nRetryForIOTC_Conn++;
                    long sleepTime = 0;
                    if (nRetryForIOTC_Conn > 60) {
                        sleepTime = 1000 * 60;
                    } else {
                        sleepTime = 1000 * nRetryForIOTC_Conn;
                    }

                    try {
                        synchronized (m_waitForStopConnectThread) {
                            // The continue releases the lock and restarts the loop, which rechecks
                            // isRunFlg before any new attempt.
                            m_waitForStopConnectThread.wait(sleepTime);
                            continue;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                } else if ( (mCamera.mSID == -36)
                         || (mCamera.mSID == -37) ) {
                    // Codes -36 and -37 report state 7 and end the thread without retrying.
                    for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                        IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                        listener.receiveSessionInfo(mCamera, 7);
                    }
                    break;
                } else {
                    //未知错误
                    for (int i = 0; i < mCamera.mIOTCListeners.size(); i++) {
                        IRegisterIOTCListener listener = mCamera.mIOTCListeners.get(i);
                        listener.receiveSessionInfo(mCamera, Camera.CONNECTION_STATE_CONNECT_FAILED);
                    }
                    // Any other negative code ends the thread after the connect-failed report,
                    // with no retry.
                    break;
                }

            } else {
                // Reached when a session already exists, whether from this run's previous pass or
                // set before the thread started.
                break;
            }
        }
        MonLog.E(TAG, "===ThreadConnectDev exit===");
    }
}
