package com.elnedor.schloopparent;

import android.support.v7.app.AppCompatActivity;

public class SelectRecipientsActivity extends AppCompatActivity {
}
