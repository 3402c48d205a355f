package com.solnovik.confpal.c.ui;

import android.view.GestureDetector;

/**
 * Gesture listener for swiping between program days; ProgramListActivity only declares a field
 * of this type.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
}
