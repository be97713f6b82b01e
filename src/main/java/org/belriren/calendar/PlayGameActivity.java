package org.belriren.calendar;
// SCAFFOLD placeholder
public class PlayGameActivity extends android.app.Activity {
}
