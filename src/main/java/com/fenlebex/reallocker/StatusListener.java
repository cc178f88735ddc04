/*
 * Callback with two no-argument methods, onFireLeft and onFireRight; implementers decide what each
 * does.
 */
package com.fenlebex.reallocker;

public interface StatusListener
{
    public void onFireLeft();
    public void onFireRight();


}
