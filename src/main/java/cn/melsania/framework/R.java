package cn.melsania.framework;

public final class R {

  private R() {
  }
}
