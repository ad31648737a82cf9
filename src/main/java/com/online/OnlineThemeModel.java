/*
 * Plain holder filled once by its constructor; isAdd lets a row carry an ad slot instead of a
 * theme.
 */
package com.online;

/**
 * One theme of the online list: its name, thumbnail url, store url, and whether the row is an ad slot.
 */
public class OnlineThemeModel {
	public String name;
	public String screenshot;
	public String url;
	public boolean isAdd;

	public OnlineThemeModel(String name, String screenshot, String url, boolean isAdd) {
		this.name = name;
		this.screenshot = screenshot;
		this.url = url;
		this.isAdd = isAdd;
	}
}
