package com.miralio.activities;

/** The aveEmergencyCallView screen type: aveHtmlView draws it by its screenType. */
public class aveEmergencyCallView extends aveHtmlView {
}
