/*
 * Holds one quiz entry: a name, a drawable resource id and its index. CityQuiz builds these from
 * parallel resource arrays and draws each one through getLogo.
 */
package com.minoza.geographygame;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Flag {

	public String name;
	public int id_logo;
	public int id;

	public Flag(String name, int id_logo, int id) {

		this.name = name;
		this.id_logo = id_logo;
		this.id = id;
	}

	public Drawable getLogo(Context c) {

		return c.getResources().getDrawable(id_logo);
	}

	public String getName(Context c) {

		return c.getResources().getString(id_logo);
	}

}
