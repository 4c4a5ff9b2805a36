package com.caldario.epaper.modules.scan.event;

/**
 * Posted when a scanned code leads on to playing a recording: the scanner closes.
 */
public class PlayAudioEvent {
}
