package cn.galbelor.data;

public final class R {

    private R(){}

}
