package com.obretia.hercules4;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
