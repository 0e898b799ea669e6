package com.lanvavio.ccia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
