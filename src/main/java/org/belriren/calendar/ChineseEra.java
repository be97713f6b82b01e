package org.belriren.calendar;
// SCAFFOLD placeholder
public class ChineseEra {
    public ChineseEra(int y) { }
    public String getEra() { return ""; }
    public String getAnimalStr() { return ""; }
}
