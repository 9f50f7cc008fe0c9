package app.scan;

public final class R {

    public static final class Anim {
        public static int a = 2130771997;
        public static int b = 2130771998;

    }

    public static final class Array {
        public static int a = 2130903040;
        public static int b = 2130903041;

    }

    public static final class Attr {
        public static int A = 2130969022;
        public static int B = 2130969023;
        public static int C = 2130969024;
        public static int D = 2130969025;
        public static int E = 2130969026;
        public static int F = 2130969027;
        public static int G = 2130969028;
        public static int H = 2130969029;
        public static int I = 2130969030;
        public static int J = 2130969031;
        public static int K = 2130969032;
        public static int L = 2130969033;
        public static int M = 2130969034;
        public static int N = 2130969035;
        public static int O = 2130969183;
        public static int P = 2130969184;
        public static int Q = 2130969185;
        public static int R = 2130969186;
        public static int S = 2130969187;
        public static int T = 2130969188;
        public static int U = 2130969926;
        public static int a = 2130968996;
        public static int b = 2130968997;
        public static int c = 2130968998;
        public static int d = 2130968999;
        public static int e = 2130969000;
        public static int f = 2130969001;
        public static int g = 2130969002;
        public static int h = 2130969003;
        public static int i = 2130969004;
        public static int j = 2130969005;
        public static int k = 2130969006;
        public static int l = 2130969007;
        public static int m = 2130969008;
        public static int n = 2130969009;
        public static int o = 2130969010;
        public static int p = 2130969011;
        public static int q = 2130969012;
        public static int r = 2130969013;
        public static int s = 2130969014;
        public static int t = 2130969015;
        public static int u = 2130969016;
        public static int v = 2130969017;
        public static int w = 2130969018;
        public static int x = 2130969019;
        public static int y = 2130969020;
        public static int z = 2130969021;

    }

    public static final class Color {
        public static int a = 2131099758;
        public static int b = 2131099759;
        public static int c = 2131099760;
        public static int d = 2131099761;
        public static int e = 2131099762;
        public static int f = 2131099763;
        public static int g = 2131099764;
        public static int h = 2131099765;
        public static int i = 2131099766;
        public static int j = 2131099767;
        public static int k = 2131099768;
        public static int l = 2131099769;
        public static int m = 2131099770;
        public static int n = 2131099771;
        public static int o = 2131099772;
        public static int p = 2131099773;
        public static int q = 2131099774;
        public static int r = 2131099775;
        public static int s = 2131099776;
        public static int t = 2131099777;
        public static int u = 2131099778;
        public static int v = 2131099779;
        public static int w = 2131099780;
        public static int x = 2131099781;
        public static int y = 2131099782;
        public static int z = 2131099783;

    }

    public static final class Dimen {
        public static int a = 2131165184;
        public static int b = 2131165185;
        public static int c = 2131165186;
        public static int d = 2131165187;
        public static int e = 2131165188;
        public static int f = 2131165335;
        public static int g = 2131165342;
        public static int h = 2131165343;
        public static int i = 2131165344;
        public static int j = 2131165345;
        public static int k = 2131165349;
        public static int l = 2131165356;

    }

    public static final class Drawable {
        public static int a = 2131230886;
        public static int b = 2131230888;
        public static int c = 2131230889;
        public static int d = 2131230890;
        public static int e = 2131230891;
        public static int f = 2131230892;
        public static int g = 2131230893;
        public static int h = 2131230894;
        public static int i = 2131230895;
        public static int j = 2131230896;
        public static int k = 2131230897;
        public static int l = 2131230898;
        public static int m = 2131230899;
        public static int n = 2131230900;

    }

    public static final class Id {
        public static int A = 2131296579;
        public static int A0 = 2131296990;
        public static int B = 2131296580;
        public static int B0 = 2131297004;
        public static int C = 2131296581;
        public static int C0 = 2131297005;
        public static int D = 2131296582;
        public static int D0 = 2131297006;
        public static int E = 2131296583;
        public static int E0 = 2131297007;
        public static int F = 2131296586;
        public static int F0 = 2131297008;
        public static int G = 2131296587;
        public static int G0 = 2131297032;
        public static int H = 2131296589;
        public static int H0 = 2131297034;
        public static int I = 2131296590;
        public static int I0 = 2131297035;
        public static int J = 2131296591;
        public static int J0 = 2131297036;
        public static int K = 2131296592;
        public static int L = 2131296593;
        public static int M = 2131296594;
        public static int N = 2131296595;
        public static int O = 2131296604;
        public static int P = 2131296615;
        public static int Q = 2131296616;
        public static int R = 2131296619;
        public static int S = 2131296622;
        public static int T = 2131296623;
        public static int U = 2131296624;
        public static int V = 2131296625;
        public static int W = 2131296626;
        public static int X = 2131296659;
        public static int Y = 2131296706;
        public static int Z = 2131296745;
        public static int a = 2131296270;
        public static int a0 = 2131296768;
        public static int b = 2131296271;
        public static int b0 = 2131296782;
        public static int c = 2131296372;
        public static int c0 = 2131296795;
        public static int d = 2131296385;
        public static int d0 = 2131296799;
        public static int e = 2131296386;
        public static int e0 = 2131296801;
        public static int f = 2131296388;
        public static int f0 = 2131296802;
        public static int g = 2131296396;
        public static int g0 = 2131296857;
        public static int h = 2131296412;
        public static int h0 = 2131296942;
        public static int i = 2131296417;
        public static int i0 = 2131296943;
        public static int j = 2131296418;
        public static int j0 = 2131296957;
        public static int k = 2131296419;
        public static int k0 = 2131296968;
        public static int l = 2131296420;
        public static int l0 = 2131296969;
        public static int m = 2131296421;
        public static int m0 = 2131296970;
        public static int n = 2131296422;
        public static int n0 = 2131296971;
        public static int o = 2131296423;
        public static int o0 = 2131296973;
        public static int p = 2131296424;
        public static int p0 = 2131296975;
        public static int q = 2131296447;
        public static int q0 = 2131296976;
        public static int r = 2131296461;
        public static int r0 = 2131296977;
        public static int s = 2131296480;
        public static int s0 = 2131296978;
        public static int t = 2131296481;
        public static int t0 = 2131296979;
        public static int u = 2131296508;
        public static int u0 = 2131296980;
        public static int v = 2131296520;
        public static int v0 = 2131296981;
        public static int w = 2131296521;
        public static int w0 = 2131296985;
        public static int x = 2131296526;
        public static int x0 = 2131296987;
        public static int y = 2131296527;
        public static int y0 = 2131296988;
        public static int z = 2131296552;
        public static int z0 = 2131296989;

    }

    public static final class Layout {
        public static int a = 2131492911;
        public static int b = 2131492912;
        public static int c = 2131492917;
        public static int d = 2131492918;
        public static int e = 2131492919;
        public static int f = 2131492920;
        public static int g = 2131492921;
        public static int h = 2131492922;
        public static int i = 2131492925;
        public static int j = 2131492926;
        public static int k = 2131492929;
        public static int l = 2131492939;
        public static int m = 2131492945;
        public static int n = 2131493033;

    }

    public static final class Mipmap {
        public static int a = 2131689476;
        public static int b = 2131689480;
        public static int c = 2131689484;
        public static int d = 2131689485;
        public static int e = 2131689504;

    }

    public static final class String {
        public static int A = 2131886221;
        public static int B = 2131886222;
        public static int C = 2131886223;
        public static int D = 2131886224;
        public static int E = 2131886225;
        public static int F = 2131886226;
        public static int G = 2131886227;
        public static int H = 2131886228;
        public static int I = 2131886229;
        public static int J = 2131886230;
        public static int K = 2131886231;
        public static int L = 2131886232;
        public static int M = 2131886233;
        public static int N = 2131886234;
        public static int O = 2131886235;
        public static int P = 2131886236;
        public static int Q = 2131886237;
        public static int R = 2131886238;
        public static int S = 2131886239;
        public static int T = 2131886240;
        public static int U = 2131886241;
        public static int V = 2131886242;
        public static int W = 2131886243;
        public static int X = 2131886244;
        public static int Y = 2131886287;
        public static int Z = 2131886288;
        public static int a = 2131886153;
        public static int a0 = 2131886289;
        public static int b = 2131886162;
        public static int b0 = 2131886290;
        public static int c = 2131886167;
        public static int c0 = 2131886291;
        public static int d = 2131886172;
        public static int d0 = 2131886292;
        public static int e = 2131886180;
        public static int e0 = 2131886293;
        public static int f = 2131886181;
        public static int f0 = 2131886294;
        public static int g = 2131886182;
        public static int g0 = 2131886295;
        public static int h = 2131886183;
        public static int h0 = 2131886308;
        public static int i = 2131886184;
        public static int i0 = 2131886309;
        public static int j = 2131886189;
        public static int j0 = 2131886310;
        public static int k = 2131886190;
        public static int k0 = 2131886311;
        public static int l = 2131886191;
        public static int l0 = 2131886322;
        public static int m = 2131886200;
        public static int m0 = 2131886323;
        public static int n = 2131886201;
        public static int n0 = 2131886324;
        public static int o = 2131886202;
        public static int o0 = 2131886325;
        public static int p = 2131886209;
        public static int p0 = 2131886326;
        public static int q = 2131886211;
        public static int q0 = 2131886327;
        public static int r = 2131886212;
        public static int s = 2131886213;
        public static int t = 2131886214;
        public static int u = 2131886215;
        public static int v = 2131886216;
        public static int w = 2131886217;
        public static int x = 2131886218;
        public static int y = 2131886219;
        public static int z = 2131886220;

    }

    public static final class Style {
        public static int a = 2131951903;
        public static int b = 2131951904;
        public static int c = 2131951905;
        public static int d = 2131951906;
        public static int e = 2131951907;
        public static int f = 2131951908;
        public static int g = 2131951910;

    }

    public static final class Styleable {
        public static int[] a = {2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969926};
        public static int A = 11;
        public static int B = 12;
        public static int C = 13;
        public static int D = 14;
        public static int E = 15;
        public static int F = 16;
        public static int G = 17;
        public static int H = 18;
        public static int I = 19;
        public static int J = 20;
        public static int[] K = {2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011};
        public static int L = 0;
        public static int M = 1;
        public static int N = 2;
        public static int O = 3;
        public static int P = 4;
        public static int Q = 5;
        public static int R = 6;
        public static int S = 7;
        public static int T = 8;
        public static int U = 9;
        public static int V = 10;
        public static int W = 11;
        public static int X = 12;
        public static int Y = 13;
        public static int Z = 14;
        public static int a0 = 15;
        public static int b = 0;
        public static int c = 1;
        public static int d = 2;
        public static int e = 3;
        public static int f = 4;
        public static int g = 5;
        public static int h = 6;
        public static int[] i = {16842996, 16842997, 2130969012, 2130969013, 2130969014};
        public static int j = 0;
        public static int k = 1;
        public static int l = 2;
        public static int m = 3;
        public static int n = 4;
        public static int[] o = {2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035};
        public static int p = 0;
        public static int q = 1;
        public static int r = 2;
        public static int s = 3;
        public static int t = 4;
        public static int u = 5;
        public static int v = 6;
        public static int w = 7;
        public static int x = 8;
        public static int y = 9;
        public static int z = 10;

    }
}
