package com.telvator.hca.activity;

/**
 * The web screen that AnnounceActivity opens for an HTML announcement.
 */
public class AnnounceWebActivity extends WebActivity {
}
