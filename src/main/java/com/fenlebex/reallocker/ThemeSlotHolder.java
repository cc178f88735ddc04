package com.fenlebex.reallocker;

public class ThemeSlotHolder {
    public int slotId = -1;
    public int slotIndex = -1;
    public android.support.v4.util.ArrayMap cache;
}
