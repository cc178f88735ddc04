/*
 * Orders theme ids so the current theme always sorts first and the rest follow in descending
 * order; for example, with current theme 3 the ids 1, 5, 3 sort as 3, 5, 1.
 */
package com.fenlebex.reallocker;

import java.util.Comparator;

/**
 * Sorts theme ids with the current theme first, then in descending order.
 */
class CurrentThemeFirstComparator implements Comparator<Integer>{
   
	final ThemeGridActivity activity;
	
	CurrentThemeFirstComparator(ThemeGridActivity parent){
		activity = parent;
	}
	
	public int compareThemeIds(Integer x, Integer y){
		int result = 0;
		if(y == x){
			result = 0;
		}else{
			if(x == activity.currentThemeId){
				result = -1;
			 }else if(y == activity.currentThemeId){
			     result = 1;
			}else if(x > y){
				result = -1;
			}else if(x < y){
				result = 1;
			}
		}
		return result;
	}
	
	@Override
	public int compare(Integer x, Integer y) {
		return compareThemeIds(x,y);
	}

}
