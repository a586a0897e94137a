/*
 * Base thread whose subclasses poll the volatile isRunFlg in run. SafeStart starts the thread only
 * while the flag is clear, and SafeStop clears the flag, then interrupts and joins.
 */
package com.tutk.Thread;

public abstract class SafeThread extends Thread {
    public static String Tag = "SafeThread :";
    protected volatile boolean isRunFlg = false;
    public void SafeStart(){
        if(!isRunFlg) {
            setRunFlg(true);
            start();
        }
    }

    public void SafeStop(){
        if(isRunFlg){
            setRunFlg(false);
            TryJoin();
        }
    }
    public void TryJoin(){
        try {
            // Interrupting first wakes a run that is blocked in wait or sleep, so join does not
            // have to wait out that timeout.
            interrupt();
            join();
        } catch (InterruptedException e) {
        }
    }
    public boolean isRunFlg() {
        return isRunFlg;
    }
    public void setRunFlg(boolean isRun) {
        isRunFlg = isRun;
    }

}
