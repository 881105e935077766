package com.dorlario.canasta;

import android.app.Activity;

public class Playing extends Activity {
}
