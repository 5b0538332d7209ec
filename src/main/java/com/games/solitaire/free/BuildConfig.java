package com.games.solitaire.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
