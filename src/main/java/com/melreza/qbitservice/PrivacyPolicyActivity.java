package com.melreza.qbitservice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melreza.qbitservice.databinding.PrivacypolicyBinding;

/**
 * Shows the privacy policy page from the configured server.
 */
public class PrivacyPolicyActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PrivacypolicyBinding binding = PrivacypolicyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.privacypolicyToolbar);
        getSupportActionBar().setTitle("Privacy policy");
        binding.privacypolicyWebview.loadUrl(Config.getServer() + "/privacypolicy.html");
    }
}
