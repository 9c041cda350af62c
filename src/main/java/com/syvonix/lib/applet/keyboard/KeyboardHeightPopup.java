/*
 * Measures the soft keyboard height with a popup that has zero width and full height, which the
 * window resizes when the keyboard opens. The code then checks how far the bottom of the popup's
 * visible frame has risen above a stored baseline. Each global layout pass of the popup content
 * calls updateKeyboardState. A rise of more than a quarter of the combined status and navigation
 * bar height counts as the keyboard, and changed heights are passed to the registered
 * KeyboardListener objects. show displays the popup, and release drops the listeners and dismisses
 * it.
 */
package com.syvonix.lib.applet.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyboardHeightPopup extends PopupWindow {
    private Activity activity;
    private View anchorView;
    private View contentView;
    private int systemBarHeight;

    private int keyboardHeight;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private final Rect visibleFrame = new Rect();
    /**
     * Bottom of the visible frame with no keyboard open; it is reset when the orientation changes
     * and whenever the measured rise falls below the threshold.
     */
    private int fullscreenBottom;
    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;
    private List<KeyboardListener> listeners = new ArrayList<>();
    /**
     * Last height sent to listeners; because it starts at 0, an initial keyboard-hidden report is
     * never delivered.
     */
    private int notifiedHeight = 0;

    public KeyboardHeightPopup(Activity context) {
        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.fin_applet_popup_window, null, false);
        setContentView(contentView);

        // 设置软件盘弹出模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // 初始化anchor
        anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering content, while full height lets its visible
        // frame follow the top of the keyboard.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        systemBarHeight = computeSystemBarHeight();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView == null) {
                    return;
                }
                updateKeyboardState();
            }
        });

    }

    private int computeSystemBarHeight() {
        return  DisplayUtils.getStatusBarHeight(activity) + DisplayUtils.getNavigationBarHeight(activity);
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardState() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int currentOrientation = getOrientation();
        // On the first pass or after a rotation, the current bottom becomes the new baseline,
        // because bar sizes and screen height differ by orientation.
        if (orientation != currentOrientation) {
            fullscreenBottom = visibleFrame.bottom;
            systemBarHeight = computeSystemBarHeight();
            orientation = currentOrientation;
        }

        int bottom = visibleFrame.bottom;
        int distance = fullscreenBottom - bottom;
        // Example: bars of 72 and 48 give a threshold of 120/4 = 30; a baseline of 2000 and a
        // bottom of 1200 give a distance of 800, which is reported as the keyboard height.
        if (distance > systemBarHeight / 4) {//系统栏高度的四分之一高度认为是键盘弹出
            keyboardHeight = distance;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitKeyboardHeight = distance;
                notifyListeners(distance, currentOrientation);
            } else {
                landscapeKeyboardHeight = distance;
                notifyListeners(distance, currentOrientation);
            }
        } else {
            // A small or negative distance moves the baseline to the current bottom; only an exact
            // match reports height 0, so a small shift stays unreported until a later pass finds
            // no difference.
            fullscreenBottom = bottom;
            if (distance == 0) {
                keyboardHeight = distance;
                notifyListeners(0, currentOrientation);
            }
        }
    }

    public void show() {
        if (!isShowing()) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void release() {
       // The layout listener added in the constructor stays attached to contentView.
       listeners.clear();
       dismiss();
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void addKeyboardListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(int keyboardHeight, int orientation) {
        // Duplicates are dropped by height alone, so a rotation that keeps the same height sends
        // no new orientation.
        if (notifiedHeight == keyboardHeight) {
            return;
        }
        if (!listeners.isEmpty()) {
            for (KeyboardListener listener : listeners) {
                listener.onKeyboardHeightChanged(keyboardHeight, orientation);
            }
        }
        notifiedHeight = keyboardHeight;
    }

}
