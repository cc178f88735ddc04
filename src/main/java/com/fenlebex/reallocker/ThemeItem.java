/*
 * Holds one theme's catalogue data and converts it to and from a single delimited string.
 * serialize writes each field after the marker "#item:" in a fixed order, then optionally one more
 * "#item:" section in which every sub-item follows "#item3:" and writes its own values after
 * "#item2:". deserialize reads the same order back by position, so both methods must change
 * together. Null text fields are written as empty text and come back as empty strings, not null.
 * Text is written as-is, so reading back relies on no field containing a marker.
 */
package com.fenlebex.reallocker;

import java.util.ArrayList;

public class ThemeItem {
    public static int logLevel = AppConfig.logLevel;
    /**
     * Derived once from AppConfig.logLevel when the class loads: level 2 or more enables both
     * flags, level 1 only debugLogging.
     */
    public static boolean verboseLogging = ThemeItem.logLevel > 1;
    public static boolean debugLogging = ThemeItem.logLevel > 0;
    public int id = -1;
    public String name;
    public int version = -1;
    public String previewPath;
    public String thumbPath;
    public int size = -1;
    public boolean enabled = false;
    public String creator;
    public boolean soundAvailable = false;
    public String categoryName;
    public String fileHash;
    public int downloadState = -1; 
    public String packageName;
    public String description;
    public String iapToken;
    public ThemeSubItem[] subItems;
    
    public String serialize(){
        StringBuilder builder = new StringBuilder();
        try{
            // A marker precedes every field, so the string begins with a marker and the first
            // split element holds nothing.
            builder.append("#item:" + String.valueOf(id));
            builder.append("#item:" + (name==null?"":name));
            builder.append("#item:" + String.valueOf(version));
            builder.append("#item:" + (previewPath==null?"":previewPath));
            builder.append("#item:" + (thumbPath==null?"":thumbPath));
            builder.append("#item:" + String.valueOf(size));
            builder.append("#item:" + String.valueOf(enabled));
            builder.append("#item:" + (creator==null?"":creator));
            builder.append("#item:" + String.valueOf(soundAvailable));
            builder.append("#item:" + (categoryName==null?"":categoryName));
            builder.append("#item:" + (fileHash==null?"":fileHash));
            builder.append("#item:" + String.valueOf(downloadState));
            builder.append("#item:" + (packageName==null?"":packageName));
            builder.append("#item:" + (description==null?"":description));
            builder.append("#item:" + (iapToken==null?"":iapToken));
            // The sub-item section is written only when there is at least one sub-item, so its
            // presence is shown by an extra array element on reading.
            if(this.subItems != null && subItems.length > 0){
                StringBuilder subBuilder = new StringBuilder();
                for(ThemeSubItem sub : this.subItems){
                   subBuilder.append("#item3:" + sub.serialize());
                }
                builder.append("#item:" + subBuilder.toString());
            }
            
        }catch(Exception ex){
            if(ThemeItem.debugLogging){
                ex.printStackTrace();
            }
        }
        
        // If an exception stops the build, the fields appended so far are still returned.
        return builder.toString();
    }
    
    public void deserialize(String target){
        try{
        if(target != null && target.length() > 0){
            int count = 1;
            // The limit of -1 keeps trailing empty fields, so an empty iapToken still occupies its
            // slot. For "#item:7#item:Sky#item:2…" the elements are the leading one before the
            // first marker, then 7, Sky, 2, and so on; reading therefore starts at index 1.
            String[] array = target.split("#item:", -1);
            
            this.id = Integer.valueOf(array[count++]);
            this.name = array[count++];
            this.version = Integer.valueOf(array[count++]);
            this.previewPath = array[count++];
            this.thumbPath = array[count++];
            this.size = Integer.valueOf(array[count++]);
            this.enabled = Boolean.valueOf(array[count++]);
            this.creator = array[count++];
            this.soundAvailable = Boolean.valueOf(array[count++]);
            this.categoryName = array[count++];
            this.fileHash = array[count++];
            this.downloadState = Integer.valueOf(array[count++]);
            this.packageName = array[count++];
            this.description = array[count++];
            this.iapToken = array[count++];
            // After the fifteen fields count is 16; a seventeenth element holds the sub-item
            // section.
            if(array.length > count){
                String[] subArray = array[count].split("#item3:");
                ArrayList<ThemeSubItem> subList = new ArrayList<ThemeSubItem>();
                int fieldIndex  = -1;
                for(String sub : subArray){
                    fieldIndex = 0;
                    // The section begins with "#item3:" directly, so the first split element is
                    // empty and skipped.
                    if(sub.length() == 0) continue;
                    ThemeSubItem item = new ThemeSubItem();
                    String[] subFields = sub.split("#item2:");
                    // Each sub-item text starts with "#item2:", so index 0 holds nothing and the
                    // pre-increment reads indexes 1 to 5.
                    item.themeId = Integer.valueOf(subFields[++fieldIndex]);
                    item.themeVersion = Integer.valueOf(subFields[++fieldIndex]);
                    item.fileNo = Integer.valueOf(subFields[++fieldIndex]);
                    item.fileVersion = Integer.valueOf(subFields[++fieldIndex]);
                    item.fileSize = Integer.valueOf(subFields[++fieldIndex]);
                    subList.add(item);
                }
                // subItems keeps its previous value when no sub-item was parsed.
                if(subList.size() > 0){
                    this.subItems = subList.toArray(new ThemeSubItem[0]);
                }
            }
        }
        
        }catch(Exception ex){
            if(ThemeItem.debugLogging){
                ex.printStackTrace();
            }
        }
    }
    
}
