package com.caldario.epaper.util;

/**
 * 分数与账号格式(同 {@link com.caldario.epaper.modules.me.navigation.ScoreFormatter})
 */
public class ScoreFormatter extends com.caldario.epaper.modules.me.navigation.ScoreFormatter {
}
