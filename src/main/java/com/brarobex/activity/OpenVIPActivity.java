package com.brarobex.activity;

import android.os.Bundle;

public class OpenVIPActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
