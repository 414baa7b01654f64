package com.cw.phoneclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cw.phoneclient.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * The screen CustomActivityOnCrash opens after an uncaught crash: the error's details and a
 * button that restarts the app (at the restart activity MyApplication configures).
 */
public class CrashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        if (config == null) {
            // not opened by a crash
            finish();
            return;
        }
        setContentView(R.layout.activity_crash);
        TextView message = findViewById(R.id.tv_crash_message);
        message.setText(CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent()));
        findViewById(R.id.btn_crash_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.restartApplication(CrashActivity.this, config);
            }
        });
    }
}
