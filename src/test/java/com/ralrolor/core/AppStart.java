package com.ralrolor.core;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside a unit test (README, "Start"): runs AppStartScreen, which launches the
 * manifest's launcher under Robolectric, prints the screen's view tree and saves a PNG of it.
 */
public class AppStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStartScreen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
