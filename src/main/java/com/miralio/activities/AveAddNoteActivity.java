package com.miralio.activities;

// SKELETON: to be implemented
public class AveAddNoteActivity extends AveActivity {
}
