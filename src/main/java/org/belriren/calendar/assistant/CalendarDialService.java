package org.belriren.calendar.assistant;
// SCAFFOLD placeholder
public class CalendarDialService extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent i) { return null; }
    public void autoCall(boolean justCall) { }
}
