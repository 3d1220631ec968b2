package com.mobile.androidapprecharge;

// The page of Gateway4; it opens like Gateway3's.
public class WebViewActivity2 extends WebViewActivity {
}
