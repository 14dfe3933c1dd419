package androidx.test.core;

public final class R {
  private R() {}

  public static final class style {
    private style() {}

    public static final int WhiteBackgroundDialogTheme = 2131755511;

    public static final int WhiteBackgroundTheme = 2131755512;
  }
}
