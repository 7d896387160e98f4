package com.loveplusplus.demo.image;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

/**
 * The app's Application: keeps the open activities so that exitAPP() can close them all.
 */
public class MyApplication extends Application {

	public static List<Activity> list = new ArrayList<Activity>();

	public static void exitAPP() {
		for (Activity activity : new ArrayList<Activity>(list)) {
			activity.finish();
		}
		list.clear();
	}
}
