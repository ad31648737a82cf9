/*
 * Callback contract where results arrive through one of two overloads, depending on which list was
 * requested, plus a separate call about network availability.
 */
package com.online;

import java.util.ArrayList;

/**
 * Callbacks of PrefetchData: a list of file urls, a list of themes, or no network.
 */
public interface onDataLoad {
	void onlistLoaded(String[] paths);

	void onlistLoaded(ArrayList<OnlineThemeModel> paths);

	void isInternetAvailable(boolean isAvailble);
}
