package com.galtavel.explorer.shared;

public final class R {
    private R() { }
}
