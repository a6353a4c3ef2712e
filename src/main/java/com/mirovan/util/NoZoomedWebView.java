/*
 * A WebView with two touch modes: either it hands raw touch coordinates to a page script, or it
 * drops the second tap of a quick double tap so that gesture never reaches the WebView's own
 * handling.
 */
package com.mirovan.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class NoZoomedWebView extends WebView {
    
    private long lastDownTime = 0;
    private boolean doubleTap = false;
    private boolean directTouch = false;
    private String directTouchCallback;
    
    public NoZoomedWebView(Context context) {
        super(context);
    }
    
    public void enableDirectTouch(String callback) {
        directTouchCallback = callback;
        directTouch = true;
    }
    
    public void disableDirectTouch() {
        directTouch = false;
    }

    //
    // 二重タップを抑制するカスタム WebView
    //
    public synchronized boolean onTouchEvent(MotionEvent event) {
        
        if (directTouch) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            // In direct-touch mode every event, moves and ups included, calls the named JavaScript
            // function with whole-pixel view coordinates. The event is then consumed, so the page
            // gets no normal touch handling.
            loadUrl("javascript:" + directTouchCallback + "(" + x + "," + y + ")");
            return true;
        }
        else {
            int action = event.getActionMasked();
            
            if (doubleTap) {
                if (action == MotionEvent.ACTION_UP) {
                    doubleTap = false;
                }
                return true;
            }
            else {
                if (action == MotionEvent.ACTION_DOWN) {
    
                    // 二度目の ACTION_DOWN であれば、二重タップと判定する
                    long downTime = System.currentTimeMillis();
                    long dt = downTime - lastDownTime;
                    // The window is 1.1 times the system double-tap timeout. With a 300 ms timeout
                    // the limit is 330 ms, so a down 250 ms after the last one is dropped, along
                    // with every event up to its ACTION_UP. lastDownTime starts at 0, so the first
                    // down passes. It is also updated for dropped downs, so a fast third tap is
                    // measured from the second.
                    doubleTap = (dt <= 1.1 * ViewConfiguration.getDoubleTapTimeout());
                    lastDownTime = downTime;
    
                    // 二重タップと判定されたイベントは捨てる
                    if (doubleTap) return true;
                }
                return super.onTouchEvent(event);
            }
        }
    }

}
