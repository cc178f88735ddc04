/*
 * Tracker kinds, with APP_TRACKER as the only constant.
 */
package com.fenlebex.reallocker;

public enum TrackerType
{
    APP_TRACKER
}
