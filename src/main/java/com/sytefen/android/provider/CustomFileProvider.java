package com.sytefen.android.provider;

import a.i.f.b_2;

/**
 * Declares nothing of its own; all behaviour comes from b_2.
 */
public class CustomFileProvider extends b_2 {
}
