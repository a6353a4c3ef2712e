/*
 * Null-safe string helpers that treat null and the empty string alike.
 */
package com.mirovan.util.text;

public class Strings {
    
    public static boolean isNullOrEmpty(String str) {
        
        return str == null || "".equals(str);
    }
    
    public static String nullToEmpty(String str) {
        
        return str == null ? "" : str;
    }
}
