package com.selvovia.su;

/**
 * Base of screens that lay themselves out under the status bar. It leaves the window alone, so a
 * subclass can still call requestWindowFeature before setContentView.
 */
public class NoStatusActivity extends MyActivity {
}
