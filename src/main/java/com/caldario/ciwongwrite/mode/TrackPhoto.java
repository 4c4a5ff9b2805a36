package com.caldario.ciwongwrite.mode;

/**
 * A photo put on the board; it draws nothing of its own.
 */
public class TrackPhoto extends TrackMove {
}
