// Plain stand-in for the UnionPay SDK for this build (not the SDK itself).
package com.unionpay.uppay;

import android.app.Activity;

// Only named as a class; never started.
public class PayActivity extends Activity {
}
