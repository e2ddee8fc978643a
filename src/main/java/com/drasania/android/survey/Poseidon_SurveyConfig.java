/*
 * Abstract implementation of ISurveyConfig that adds no members of its own.
 */
package com.drasania.android.survey;

public abstract class Poseidon_SurveyConfig implements ISurveyConfig {
}
