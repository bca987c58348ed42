/* Stand-in for Baidu Frontia's FrontiaApplication: the Application base class of the Frontia
 * sign-in/push service, which is not rebuilt here. It is a plain android.app.Application;
 * initFrontiaApplication only keeps the context (the caller ignores any result). */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

    private static Context appContext;

    public static void initFrontiaApplication(Context context) {
        appContext = context;
    }
}
