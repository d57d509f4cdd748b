package com.ylwl.fixpatch;

/**
 * Stand-in for the hot-fix library's marker class. The SDK only names {@code AntilazyLoad.class}
 * inside {@code if (Boolean.FALSE)} blocks, so the class needs no members.
 */
public class AntilazyLoad {
}
