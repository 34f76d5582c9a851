package com.miralio.activities;

/** The aveCatalogView screen type: aveHtmlView draws it by its screenType. */
public class aveCatalogView extends aveHtmlView {
}
