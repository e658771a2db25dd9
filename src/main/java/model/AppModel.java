package model;

import android.graphics.drawable.Drawable;

/** An installed app as a card shows it. */
public class AppModel {
    public String name;
    public Drawable icon;
    public String packageName;
    public boolean checked;
}
