/*
 * An Activity subclass that adds no behaviour of its own.
 */
package com.telrelix.paytype.skypaylib;

import android.app.Activity;

public class SkyPayActivity extends Activity {
}
