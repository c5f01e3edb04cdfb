package com.tornerix.editor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
