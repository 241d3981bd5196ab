package com.sytefen.android.provider;

import androidx.core.content.FileProvider;

/**
 * Declares nothing of its own; all behaviour comes from FileProvider.
 */
public class CustomFileProvider extends FileProvider {
}
