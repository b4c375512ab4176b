/*
 * Shows a screen for entering an activation code, prefilled with the value of Config.getTRID.
 * Pressing the button passes the typed code to Config.handleActivationRequest along with the
 * current Config.server and Config.useDataUsageReporting, then leaves the screen.
 */
package com.melreza.qbitservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class ActivateCodeActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activate_code);

        EditText txtEnterActivationCode = findViewById(R.id.txtEnterActivationCode);
        txtEnterActivationCode.setText(Config.getTRID());

        Button btnActivate = findViewById(R.id.btnActivate);
        btnActivate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText txtEnterActivationCode = findViewById(R.id.txtEnterActivationCode);

                Config.handleActivationRequest(txtEnterActivationCode.getText().toString(),
                        Config.server, Config.useDataUsageReporting);

                // Closes the screen as soon as the call returns; no result of the activation is
                // checked here.
                onBackPressed();
            }
        });
    }

    protected void showBaseDashboard()
    {
        Intent dashboardInfo = new Intent(this, Dashboard.class);
        startActivityForResult(dashboardInfo, 0);
    }
}
