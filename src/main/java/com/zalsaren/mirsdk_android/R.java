package com.zalsaren.mirsdk_android;

public final class R {
    private R() {}
}
