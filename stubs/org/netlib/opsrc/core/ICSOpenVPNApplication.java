package org.netlib.opsrc.core;

import android.app.Application;

/**
 * Stand-in for the VPN engine library (not available here): the application class that the
 * engine's apps extend. The engine needs nothing set up at start here.
 */
public class ICSOpenVPNApplication extends Application {
}
