package com.sdk.build;

public final class BuildConfig {
}
