package com.secneo.mmb;

import android.app.Application;

/**
 * Stand-in for the protection loader shipped with the MM purchase SDK: it would unpack the SDK's
 * protected code when the application starts; the MM stand-in has none, so there is nothing to load.
 */
public class Helper {
	public static void install(Application app) {
	}
}
