package cn.zenrevik.kwmusichd;

public final class R {
}
