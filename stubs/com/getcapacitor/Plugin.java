// Stand-in for Capacitor's Plugin base class; the host that loads plug-ins isn't rebuilt.
package com.getcapacitor;

public class Plugin {}
