package cn.bmob.v3.listener;

/**
 * Replacement for the cloud SDK's save callback.
 */
public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
