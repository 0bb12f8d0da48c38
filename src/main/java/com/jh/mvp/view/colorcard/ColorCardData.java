package com.jh.mvp.view.colorcard;

/**
 * One card of the colour cards: a category (id and name) and the background it is drawn on.
 */
public class ColorCardData {
	private String id;
	private String name;
	/** drawable resource id of the card's background */
	private int backgroundColor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Takes a resource id as given, not a colour value; nothing checks it.
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
