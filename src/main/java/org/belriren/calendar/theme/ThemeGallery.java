package org.belriren.calendar.theme;
// SCAFFOLD placeholder
public class ThemeGallery extends android.widget.Gallery {
    public ThemeGallery(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
