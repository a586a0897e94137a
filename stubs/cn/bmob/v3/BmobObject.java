package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bmob.v3.listener.SaveListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

/**
 * Replacement for the cloud SDK's stored object. save() really keeps the fields that the
 * subclass declares, in a local store named after the subclass (shared preferences), under a new
 * object id as "objectId.field"; it answers success, or failure with a code and message when the
 * phone has no network, as the cloud would be out of reach, or when the store cannot be written.
 */
public class BmobObject {
    private static final int ERROR_NOT_SAVED = 9015;
    private static final int ERROR_NO_NETWORK = 9010;

    public void save(Context context, SaveListener listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onFailure(ERROR_NO_NETWORK, "no network");
            return;
        }
        String id = UUID.randomUUID().toString();
        try {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
            for (Field f : getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    editor.putString(id + "." + f.getName(), value == null ? null : value.toString());
                }
            }
            if (!editor.commit()) {
                listener.onFailure(ERROR_NOT_SAVED, "the store could not be written");
                return;
            }
        } catch (IllegalAccessException | RuntimeException e) {
            listener.onFailure(ERROR_NOT_SAVED, String.valueOf(e.getMessage()));
            return;
        }
        listener.onSuccess();
    }
}
