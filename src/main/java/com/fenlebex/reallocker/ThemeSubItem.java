package com.fenlebex.reallocker;

public class ThemeSubItem {
    
    public int partId = -1;
    public int partState = -1;
    public int partType = -1;
    public int partSize = -1;
    public int partVersion = -1;

    public String serialize() {
        String serialized = "";
        serialized += "#item2:" + String.valueOf(partId);
        serialized += "#item2:" + String.valueOf(partState);
        serialized += "#item2:" + String.valueOf(partType);
        serialized += "#item2:" + String.valueOf(partSize);
        serialized += "#item2:" + String.valueOf(partVersion);
        
        
        return serialized;
    }

}
