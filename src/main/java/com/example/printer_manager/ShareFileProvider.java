package com.example.printer_manager;

import androidx.core.content.FileProvider;

//FileProvider是ContentProvider的子類
public class ShareFileProvider extends FileProvider {
}
