package com.caldario.epaper.modules.epaper.net;

import com.caldario.epaper.modules.epaper.answer.EpaperUrls;

/**
 * The e-paper endpoints registered under this module name; they resolve exactly as
 * {@link EpaperUrls} does.
 */
public class EpaperAction extends EpaperUrls
{
}
