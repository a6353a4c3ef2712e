/*
 * A WebViewClient subclass that adds nothing and keeps every default behavior.
 */
package com.mirovan.util;

import android.webkit.WebViewClient;

public class NoZoomedWebViewClient extends WebViewClient {
    
}
