/*
 * Immutable wrapper around one boolean, set at construction and read through getFlag.
 */
package com.ss.android.essay.base.popup;

public class FlagHolder
{
    private boolean flag;

    public FlagHolder(boolean flag)
    {
        this.flag = flag;
    }

    public boolean getFlag()
    {
        return flag;
    }
}
