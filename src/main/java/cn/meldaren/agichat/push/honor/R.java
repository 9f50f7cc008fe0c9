package cn.meldaren.agichat.push.honor;

public final class R {

  private R() {
  }
}
