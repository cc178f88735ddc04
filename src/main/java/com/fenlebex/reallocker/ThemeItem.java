package com.fenlebex.reallocker;

import java.util.ArrayList;

public class ThemeItem {
    public static int logLevel = AppConfig.logLevel;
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
    public boolean premium = false;
    public String fileUrl;
    public String fileHash;
    public int downloadState = -1; 
    public String packageName;
    public String description;
    public String iapToken;
    public ThemeSubItem[] subItems;
    
    public String serialize(){
        StringBuilder builder = new StringBuilder();
        try{
            builder.append("#item:" + String.valueOf(id));
            builder.append("#item:" + (name==null?"":name));
            builder.append("#item:" + String.valueOf(version));
            builder.append("#item:" + (previewPath==null?"":previewPath));
            builder.append("#item:" + (thumbPath==null?"":thumbPath));
            builder.append("#item:" + String.valueOf(size));
            builder.append("#item:" + String.valueOf(enabled));
            builder.append("#item:" + (creator==null?"":creator));
            builder.append("#item:" + String.valueOf(premium));
            builder.append("#item:" + (fileUrl==null?"":fileUrl));
            builder.append("#item:" + (fileHash==null?"":fileHash));
            builder.append("#item:" + String.valueOf(downloadState));
            builder.append("#item:" + (packageName==null?"":packageName));
            builder.append("#item:" + (description==null?"":description));
            builder.append("#item:" + (iapToken==null?"":iapToken));
            if(this.subItems != null && subItems.length > 0){
                StringBuilder builder3 = new StringBuilder();
                for(ThemeSubItem sub3 : this.subItems){
                   builder3.append("#item3:" + sub3.serialize());
                }
                builder.append("#item:" + builder3.toString());
            }
            
        }catch(Exception ex){
            if(ThemeItem.debugLogging){
                ex.printStackTrace();
            }
        }
        
        return builder.toString();
    }
    
    public void deserialize(String target){
        try{
        if(target != null && target.length() > 0){
            int count = 1;
            String[] array = target.split("#item:", -1);
            
            this.id = Integer.valueOf(array[count++]);
            this.name = array[count++];
            this.version = Integer.valueOf(array[count++]);
            this.previewPath = array[count++];
            this.thumbPath = array[count++];
            this.size = Integer.valueOf(array[count++]);
            this.enabled = Boolean.valueOf(array[count++]);
            this.creator = array[count++];
            this.premium = Boolean.valueOf(array[count++]);
            this.fileUrl = array[count++];
            this.fileHash = array[count++];
            this.downloadState = Integer.valueOf(array[count++]);
            this.packageName = array[count++];
            this.description = array[count++];
            this.iapToken = array[count++];
            if(array.length > count){
                String[] subArray3 = array[count].split("#item3:");
                ArrayList<ThemeSubItem> subList = new ArrayList<ThemeSubItem>();
                int count2  = -1;
                for(String sub3 : subArray3){
                    count2 = 0;
                    if(sub3.length() == 0) continue;
                    ThemeSubItem item = new ThemeSubItem();
                    String[] array2 = sub3.split("#item2:");
                    item.partId = Integer.valueOf(array2[++count2]);
                    item.partState = Integer.valueOf(array2[++count2]);
                    item.partType = Integer.valueOf(array2[++count2]);
                    item.partSize = Integer.valueOf(array2[++count2]);
                    item.partVersion = Integer.valueOf(array2[++count2]);
                    subList.add(item);
                }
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
