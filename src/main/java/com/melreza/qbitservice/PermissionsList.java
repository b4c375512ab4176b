package com.melreza.qbitservice;

/**
 * A requested permission and whether it is granted.
 */
public class PermissionsList
{
    public String permission;
    public boolean isGranted;

    public PermissionsList(String permission, boolean isGranted)
    {
        this.permission = permission;
        this.isGranted = isGranted;
    }
}
