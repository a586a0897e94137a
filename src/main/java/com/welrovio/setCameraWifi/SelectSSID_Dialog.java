/*
 * Dialog that lists SSIDs in a spinner and, when the config button is pressed, hands the currently
 * selected one to a listener set through setOnBtnClickListener.
 */
package com.welrovio.setCameraWifi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.welrovio.Lizvie.R;

import java.util.List;

public class SelectSSID_Dialog extends Dialog {
    private final static String TAG = "SelectSSID_Dialog";
    private Spinner apSpinner;
    private Button btn_config_Ap;
    /**
     * Updated by onItemSelected; before the first selection event it keeps its initial value.
     */
    private String ssidString = "";
    private onClickConfigListener mListener = null;

    public interface onClickConfigListener {
        public void onClickConfig(View view, String str);
    }

    public SelectSSID_Dialog(Context context,
                             final List<String> list_ssid) {
        // The layout is set before findViewById, which needs it in place to find the spinner and
        // button.
        super(context);
        setContentView(R.layout.wizard_select_ap_camera);
        
        apSpinner = (Spinner)findViewById(R.id.sp_AP_list);
        btn_config_Ap = (Button)findViewById(R.id.btn_config_Ap);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
        		android.R.layout.simple_spinner_item, list_ssid);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        apSpinner.setAdapter(adapter);
        
        apSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // The position indexes list_ssid directly, which lines up because the adapter was
                // built from that same list.
                ssidString = list_ssid.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        btn_config_Ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a listener, the click does nothing.
                if (mListener != null) {
                    mListener.onClickConfig(arg0, ssidString);
                }
            }
        });
    }
    
    public void setOnBtnClickListener(onClickConfigListener listener) {
        mListener = listener;
    }
    
}
