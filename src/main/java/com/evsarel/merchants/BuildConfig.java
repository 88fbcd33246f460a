package com.evsarel.merchants;

public final class BuildConfig {
  public static final boolean DEBUG   = false;
}
