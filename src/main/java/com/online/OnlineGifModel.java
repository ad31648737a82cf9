/*
 * Plain holder for one GIF pack; the constructor's third argument, the zip address, is stored in
 * the field named url.
 */
package com.online;

/**
 * One GIF pack on the server: its name, its preview png and its zip (url).
 */
public class OnlineGifModel {
	public String name;
	public String png;
	public String url;

	public OnlineGifModel(String name, String png, String zip) {
		this.name = name;
		this.png = png;
		this.url = zip;
	}
}
