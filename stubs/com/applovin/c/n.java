// Stand-in for the AppLovin SDK's initializer (ads are not served here): does nothing.
package com.applovin.c;

import android.content.Context;

public class n {
    public static void b(Context context) {
    }
}
