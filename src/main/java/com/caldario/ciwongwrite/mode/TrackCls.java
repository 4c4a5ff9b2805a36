package com.caldario.ciwongwrite.mode;

/**
 * Clearing the whole board.
 */
public class TrackCls extends TrackBase {
}
