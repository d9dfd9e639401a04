/*
 * Holds a name, a drawable resource id and a numeric id; getLogo loads that drawable from the
 * given context's resources.
 */
package com.minoza.geographygame;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Logo {
	public String name;
	public int id_logo;
	public int id;

	public Logo(String name, int id_logo, int id) {
		this.name = name;
		this.id_logo = id_logo;
		this.id = id;
	}
	
	public Drawable getLogo(Context context) {
		return context.getResources().getDrawable(id_logo);
	}
}
