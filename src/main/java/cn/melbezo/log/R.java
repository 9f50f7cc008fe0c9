package cn.melbezo.log;

public final class R {

  private R() {
  }
}
