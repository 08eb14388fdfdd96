/*
 * Empty Application subclass that MedDocketCMSApplication builds on.
 */
package com.zallator.meddocket.cms;

import android.app.Application;

public class BaseApplication extends Application {

}
