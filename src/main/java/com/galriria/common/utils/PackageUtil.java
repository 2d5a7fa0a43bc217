/*
 * Reads the permissions that this app requests in its manifest and checks whether SEND_SMS is
 * among them. getPermissons returns null if the package lookup fails or no permissions are
 * requested, and hasSendSmsPermisson treats null as not having the permission.
 */
package com.galriria.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** 包内部的一些工具类
 */
public class PackageUtil
{
    public static String[] getPermissons(Context aContext)
    {  
        String[] sharedPkgList = null;
        PackageManager pm= aContext.getPackageManager();
        try 
        {
            // The first lookup only reads back this app's package name; the second asks for its
            // permission list.
            PackageInfo pi = pm.getPackageInfo(aContext.getPackageName(), 0);
            String pkgName = pi.packageName;
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            sharedPkgList = pkgInfo.requestedPermissions;
        }
        catch (Exception e) 
        {
            e.printStackTrace();  
        }  
        return sharedPkgList;
    }
    
    /** 判断应用是否有发短信的权限 
     */
    public static boolean hasSendSmsPermisson(Context aContext)
    {
        // This checks the manifest request only, not whether the user has granted the permission
        // at run time.
        boolean result = false;
        String[] permissons = getPermissons(aContext);
        if(permissons != null)
        {
            for (String str:permissons)
            {
                if ( Manifest.permission.SEND_SMS.equals(str) )
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
