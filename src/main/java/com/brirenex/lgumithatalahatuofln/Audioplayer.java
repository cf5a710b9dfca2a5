package com.brirenex.lgumithatalahatuofln;

/**
 * The launcher screen.
 */
public class Audioplayer extends PlayerScreenActivity {
}
