/*
 * Orders slot theme ids for the user slot screen: the activity's current themeId sorts first, and
 * all other ids follow from largest to smallest. With themeId 5 and ids 3, 5 and 9, the order is
 * 5, 9, 3. compare casts both arguments to Integer, so any other element type throws
 * ClassCastException.
 */
package com.fenlebex.reallocker;

import java.util.Comparator;

class SlotComparator implements Comparator {
    final UserSlotActivity activity;
    SlotComparator(UserSlotActivity activity) {
        super();
        this.activity = activity;
    }
    
    public int compareSlots(Integer lhs, Integer rhs) {
        if (rhs == lhs) {
            return 0;
        }
        
        if (lhs == this.activity.themeId) {
            return -1;
        }
        
        if (rhs == this.activity.themeId) {
            return 1;
        }

        if (lhs > rhs) {
            return -1;
        }

        if (lhs < rhs){ 
            return 1;
        }
            
            
            
        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs){
        return compareSlots((Integer)lhs, (Integer)rhs);
    }
}
