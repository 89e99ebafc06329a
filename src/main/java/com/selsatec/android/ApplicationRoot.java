package com.selsatec.android;

import android.app.Application;

/**
 * 框架的根Application，App自己的Application须继承本类。
 */
public class ApplicationRoot extends Application
{
}
