package com.miralio.activities;

/** The aveWeatherView screen type: aveHtmlView draws it by its screenType. */
public class aveWeatherView extends aveHtmlView {
}
