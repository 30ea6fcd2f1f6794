package com.brisalia.webshell

class H5ScrollCaptureCallback(
    private val webView: ShellWebView,
)
