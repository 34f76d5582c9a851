package com.afollestad.materialdialogs;

// SKELETON stand-in: to be implemented (issue 6)
public enum DialogAction { POSITIVE, NEUTRAL, NEGATIVE }
