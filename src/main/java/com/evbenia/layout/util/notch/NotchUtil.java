package com.evbenia.layout.util.notch;

/**
 * The notch as the phone makers' own interfaces reported it before API 28. Those interfaces are
 * not part of Android, so here it is the platform's cutout, as CutoutUtil reads it:
 * NotchUtil.hasNotch and NotchUtil.getNotchHeight are CutoutUtil's.
 */
public class NotchUtil extends CutoutUtil {
}
