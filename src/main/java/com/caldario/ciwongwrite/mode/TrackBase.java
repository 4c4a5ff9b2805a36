package com.caldario.ciwongwrite.mode;

/**
 * One action on the writing board: a stroke (TrackMove) or a clear (TrackCls).
 */
public abstract class TrackBase {
}
