package com.elvovik.mypicstatus;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Exit confirmation opened by Back on the main screen. "Exit" closes every screen of the app;
 * "Stay" and Back return to the main screen, which is still underneath.
 */
public class ExitActivity extends AppCompatActivity {
    Button btn_exit, btn_stay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_exit);

        btn_exit = findViewById(R.id.btn_exit);
        btn_stay = findViewById(R.id.btn_stay);

        btn_exit.setOnClickListener(v -> finishAffinity());
        btn_stay.setOnClickListener(v -> finish());
    }
}
